package app.format

import android.content.Context
import android.content.res.ColorStateList
import androidx.appcompat.app.AppCompatDelegate
import app.charge.Occupancy
import app.charge.TimestampFormat
import app.station.Evse
import app.station.Price
import app.station.Station
import gr.evveren.fortisi.R
import java.util.Locale

/**
 * Texts and colours for stations, prices, charge points and the theme mode, shared by the
 * list, map, place sheet, detail screen and widget. The texts are Greek.
 */
object StationFormatter {
    private val GREEK = Locale.forLanguageTag("el-GR")

    /** Theme mode stored in prefs "theme_mode": 0 follows the system, 1 light, 2 dark. */
    @JvmStatic fun setThemeMode(mode: Int) {
        AppCompatDelegate.setDefaultNightMode(when (mode) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        })
    }

    /** Data age such as "12 λεπτά" or "3 ώρες"; an unknown age (Long.MAX_VALUE) is "άγνωστο". */
    @JvmStatic fun formatAge(context: Context, seconds: Long): String = when {
        seconds == Long.MAX_VALUE || seconds < 0 -> "άγνωστο"
        seconds < 60 -> "λιγότερο από 1 λεπτό"
        seconds < 3600 -> (seconds / 60).let { if (it == 1L) "1 λεπτό" else "$it λεπτά" }
        seconds < 86400 -> (seconds / 3600).let { if (it == 1L) "1 ώρα" else "$it ώρες" }
        else -> (seconds / 86400).let { if (it == 1L) "1 ημέρα" else "$it ημέρες" }
    }

    /** A connector standard as people know it: T2 → "Type 2", CHADEMO → "CHAdeMO". */
    @JvmStatic fun connectorLabel(code: String?): String = when (code) {
        "T2" -> "Type 2"
        "CCS2" -> "CCS2"
        "CHADEMO" -> "CHAdeMO"
        "SCHUKO" -> "Schuko"
        null -> ""
        else -> code
    }

    @JvmStatic fun connectorNames(standards: List<String>?): String =
        standards.orEmpty().map { connectorLabel(it) }.distinct().joinToString(", ")

    /** The status colour of a station; grey without live data or when the data are stale. */
    @JvmStatic fun statusColor(context: Context, station: Station, stale: Boolean): Int = context.getColor(
        if (stale || !station.hasDynamic) R.color.fortisi_status_unknown else when (station.status) {
            "AVAILABLE", "PARTIAL" -> R.color.fortisi_status_available
            "OCCUPIED" -> R.color.fortisi_status_charging
            "OUT_OF_ORDER" -> R.color.fortisi_status_out_of_order
            else -> R.color.fortisi_status_unknown
        })

    @JvmStatic fun statusText(context: Context, station: Station, stale: Boolean): String =
        if (stale || !station.hasDynamic) "Άγνωστη διαθεσιμότητα" else when (station.status) {
            "AVAILABLE", "PARTIAL" -> "Ελεύθερα ${station.availablePoints}/${station.points}"
            "OCCUPIED" -> "Κατειλημμένος"
            "OUT_OF_ORDER" -> "Εκτός λειτουργίας"
            else -> "Άγνωστη διαθεσιμότητα"
        }

    @JvmStatic fun statusTint(color: Int): ColorStateList = ColorStateList.valueOf(color).withAlpha(40)

    /** Marker snippet: status, address and operator. */
    @JvmStatic fun snippet(context: Context, station: Station, stale: Boolean): String =
        listOfNotNull(statusText(context, station, stale), addressLine(context, station), station.operator).joinToString(" · ")

    /** Power and number of points, e.g. "150 kW · 4 σημεία". */
    @JvmStatic fun powerSummary(context: Context, station: Station): String = listOfNotNull(
        station.powerMaxKw?.takeIf { it > 0 }?.let { power(it) },
        station.points.takeIf { it > 0 }?.let { if (it == 1) "1 σημείο" else "$it σημεία" },
    ).joinToString(" · ")

    /** Currents and connectors, e.g. "DC + AC · CCS2, Type 2". */
    @JvmStatic fun summaryOf(station: Station): String = listOf(
        if (station.dc && station.ac) "DC + AC" else if (station.dc) "DC" else if (station.ac) "AC" else "",
        connectorNames(station.standards),
    ).filter { it.isNotBlank() }.joinToString(" · ")

    /** Price and opening hours, one per line. */
    @JvmStatic fun detailsText(context: Context, station: Station): CharSequence = listOf(
        priceSummary(context, station),
        if (station.opening247 == true) "Ανοιχτό 24/7" else station.openingHours.orEmpty(),
    ).filter { it.isNotBlank() }.joinToString("\n")

    /** The station's price with its extra charges, "Δωρεάν" when confirmed free, else "Άγνωστη τιμή". */
    @JvmStatic fun priceSummary(context: Context, station: Station): String = listOfNotNull(
        station.price?.let { formatPrice(context, it) }?.takeIf { it.isNotBlank() }
            ?: if (station.freeConfirmed) "Δωρεάν" else "Άγνωστη τιμή",
        if (station.extraTimeCharge) "χρέωση χρόνου" else null,
        if (station.extraParkingCharge) "χρέωση στάθμευσης" else null,
    ).joinToString(" · ")

    /** "0,39 €/kWh", "0,39–0,59 €/kWh" or "5,00 € ανά φόρτιση". */
    @JvmStatic fun formatPrice(context: Context, price: Price): String {
        val currency = if (price.currency == "EUR") "€" else price.currency
        fun range(min: Double?, max: Double?) = when {
            min == null -> null
            max == null || max == min -> money(min)
            else -> "${money(min)}–${money(max)}"
        }
        return if (price.unit == "session") range(price.flatMin ?: price.min, price.flatMax ?: price.max)?.let { "$it $currency ανά φόρτιση" }.orEmpty()
        else range(price.min, price.max)?.let { "$it $currency/${price.unit}" }.orEmpty()
    }

    /** Busy-hours summary, or null when the server has too little data. */
    @JvmStatic fun formatOccupancy(context: Context, occupancy: Occupancy): String? {
        if (!occupancy.enoughData) return null
        return listOfNotNull(
            occupancy.now?.let { "Τώρα $it% πληρότητα" },
            occupancy.todayBusy.takeIf { it.isNotEmpty() }?.let { "Πολυσύχναστες ώρες σήμερα: ${it.joinToString(", ")}" },
        ).joinToString(" · ").ifBlank { null }
    }

    @JvmStatic fun regionLine(context: Context, station: Station): String =
        listOfNotNull(station.city, station.region).filter { it.isNotBlank() }.distinct().joinToString(", ")

    @JvmStatic fun postalCode(station: Station): String = station.postalCode.orEmpty()

    @JvmStatic fun addressLine(context: Context, station: Station): String? =
        listOfNotNull(station.address, station.city).filter { it.isNotBlank() }.joinToString(", ").ifBlank { null }

    /** When the charge point's status was last reported, or "" when unknown. */
    @JvmStatic fun evseStatusNote(evse: Evse): String =
        TimestampFormat.formatTimestamp(evse.updated)?.let { "Ενημέρωση $it" }.orEmpty()

    /** Connectors, power and current of a charge point, e.g. "CCS2 · 150 kW · DC". */
    @JvmStatic fun evseLabel(context: Context, evse: Evse): String = listOfNotNull(
        connectorNames(evse.standards).ifBlank { null },
        evse.power?.takeIf { it > 0 }?.let { power(it) },
        evse.acdc.joinToString("/").ifBlank { null },
    ).joinToString(" · ")

    private fun power(kw: Double): String = if (kw >= 10.0) "${kw.toInt()} kW" else String.format(GREEK, "%.1f kW", kw)

    private fun money(value: Double): String = String.format(GREEK, "%.2f", value)
}
