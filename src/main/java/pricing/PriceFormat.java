package pricing;

import java.util.Locale;

/** Text of a price per kWh as the station list shows it, e.g. 0.45 gives "0,45 €/kWh". */
public final class PriceFormat {

    private PriceFormat() {
    }

    public static String format(double pricePerKwh) {
        return String.format(Locale.forLanguageTag("el-GR"), "%.2f €/kWh", pricePerKwh);
    }
}
