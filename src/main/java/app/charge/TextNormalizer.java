/*
 * Turns free text into a comparison key. Null or blank input gives "". Otherwise accents are
 * stripped, case is folded, final sigma is unified, punctuation becomes spaces and spacing is
 * collapsed. Example: "Αθήνα, Κέντρο!" becomes "αθηνα κεντρο".
 */
package app.charge;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TextNormalizer {

    public static final Regex whitespacePattern = new Regex("\\s+");
    public static final Regex nonWordPattern = new Regex("[^\\p{L}\\p{N}\\s]");

    public static String normalizeText(String value) {
        if (value == null || StringsKt.isBlank(value)) {
            return "";
        }
        // NFD splits an accented letter into its base letter plus combining marks, which the loop
        // then skips; for example, ή becomes η.
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        int length = decomposed.length();
        for (int i = 0; i < length; i++) {
            char c = decomposed.charAt(i);
            // drop combining diacritical marks
            if (c < '\u0300' || c >= '\u0370') {
                sb.append(c);
            }
        }
        String stripped = sb.toString();
        Intrinsics.checkNotNullExpressionValue(stripped, "toString(...)");
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lower = stripped.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        // final sigma becomes regular sigma
        String sigmaFixed = StringsKt.replace(lower, '\u03c2', '\u03c3', false);
        // Punctuation turns into a space rather than vanishing, so "A-1" yields "a 1"; the next
        // step merges runs of spaces.
        String cleaned = nonWordPattern.toPattern().matcher(sigmaFixed).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
        cleaned = whitespacePattern.toPattern().matcher(cleaned).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
        return StringsKt.trim(cleaned).toString();
    }
}
