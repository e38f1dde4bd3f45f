package app.charge

import java.time.LocalDateTime

/**
 * "Open now" from an opening-hours text in the OpenStreetMap form ("24/7", "Mo-Fr 08:00-20:00;
 * Sa 09:00-14:00", "08:00-22:00", "Su off"): true open now, false closed now, null unknown or not
 * understood. Later rules override earlier ones for the days they name; a day no rule names is
 * closed; a range past midnight ("22:00-02:00") is open on both sides of it.
 */
object OpeningHoursParser {
    private val DAYS = listOf("mo", "tu", "we", "th", "fr", "sa", "su")
    private val RULE = Regex("""(?i)\s*((?:(?:mo|tu|we|th|fr|sa|su)(?:\s*-\s*(?:mo|tu|we|th|fr|sa|su))?\s*,?\s*)*)(.*)""")
    private val RANGE = Regex("""\s*(\d{1,2}):(\d{2})\s*-\s*(\d{1,2}):(\d{2})\s*""")

    @JvmStatic
    fun parse(hours: String?): Boolean? {
        val text = hours?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (text == "24/7") return true
        val now = LocalDateTime.now()
        val today = now.dayOfWeek.value - 1
        val minute = now.hour * 60 + now.minute
        var open = false
        for (rule in text.split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val match = RULE.matchEntire(rule) ?: return null
            val dayPart = match.groupValues[1].trim().trimEnd(',')
            val timePart = match.groupValues[2].trim().lowercase()
            if (dayPart.isEmpty() && timePart.isEmpty()) return null
            if (dayPart.isNotEmpty() && !coversDay(dayPart.lowercase(), today)) continue
            open = when (timePart) {
                "off", "closed" -> false
                "", "24/7", "00:00-24:00" -> true
                else -> timePart.split(',').map { range ->
                    val r = RANGE.matchEntire(range) ?: return null
                    val (h1, m1, h2, m2) = r.destructured
                    val start = h1.toInt() * 60 + m1.toInt()
                    val end = h2.toInt() * 60 + m2.toInt()
                    if (end > start) minute in start until end else minute >= start || minute < end
                }.any { it }
            }
        }
        return open
    }

    private fun coversDay(days: String, today: Int): Boolean = days.split(',').any { part ->
        val ends = part.split('-').map { DAYS.indexOf(it.trim()) }
        val from = ends.first()
        val to = ends.last()
        if (from <= to) today in from..to else today >= from || today <= to
    }
}
