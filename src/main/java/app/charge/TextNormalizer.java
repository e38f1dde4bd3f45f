package app.charge;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class TextNormalizer {

    public static final n2.k_2 whitespacePattern = new n2.k_2("\\s+");
    public static final n2.k_2 nonWordPattern = new n2.k_2("[^\\p{L}\\p{N}\\s]");

    /**
     * null input yields "". Example: "Άγιος-Νικόλαος" yields "αγιος νικολαος", with the accent
     * dropped, the text lowercased and the hyphen turned into a space.
     */
    public static String normalizeText(String value) {
        if (value == null || u2.l_2.S(value)) {
            return "";
        }
        // NFD splits each accented letter into a base letter plus a combining mark in
        // U+0300–U+036F, which the loop below then skips.
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        int length = decomposed.length();
        for (int i = 0; i < length; i++) {
            char charAt = decomposed.charAt(i);
            // drop combining diacritical marks
            if (charAt < '\u0300' || charAt >= '\u0370') {
                sb.append(charAt);
            }
        }
        String string = sb.toString();
        n2.g_2.d(string, "toString(...)");
        Locale locale = Locale.ROOT;
        n2.g_2.d(locale, "ROOT");
        // Locale.ROOT keeps lowercasing independent of the device locale.
        String lower = string.toLowerCase(locale);
        n2.g_2.d(lower, "toLowerCase(...)");
        // final sigma becomes regular sigma
        String s = u2.l_2.W(lower, '\u03c2', '\u03c3');
        // Punctuation becomes a space instead of being removed, so words joined by it stay
        // separate. The next step merges the resulting runs of whitespace.
        String str = ((Pattern) nonWordPattern.b).matcher(s).replaceAll(" ");
        n2.g_2.d(str, "replaceAll(...)");
        str = ((Pattern) whitespacePattern.b).matcher(str).replaceAll(" ");
        n2.g_2.d(str, "replaceAll(...)");
        return u2.l_2.d0(str).toString();
    }
}
