package app.widget

import B1.g_2
import B1.p_2
import B1.z_2
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.view.View
import android.widget.RemoteViews
import app.charge.CarStateRepository
import app.maps.AppState
import app.station.Station
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class StationWidgetUpdater : a0.s_2 {

    override fun a(start: Int, count: Int, extra: Int, flag: Boolean) {}

    override fun b(start: Int, count: Int, extra: Int, mode: Int) {}

    /**
     * True only for g_2 instances.
     */
    open fun isSpecialized(): Boolean = this is g_2

    open fun drawEdge(endX: Float, offset: Float, fraction: Float, target: z_2) {
        target.c(endX, 0.0f)
    }

    companion object {

        /**
         * Συστατικό 1: εγγύτερος συμβατός φορτιστής με live διαθεσιμότητα.
         * Αν υπάρχει αποθηκευμένο προφίλ οχήματος, συμβατός = ο connector του οχήματος.
         */
        @JvmStatic
        suspend fun updateWidget(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_station)

            // Tap οπουδήποτε → άνοιγμα της εφαρμογής.
            val openApp = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE,
            )
            views.setOnClickPendingIntent(R.id.widgetRoot, openApp)

            val store = StationRepository.get(context)
            store.ensureLoaded()
            // The snapshot is refreshed only when older than 900 s (15 min). A failed refresh is
            // ignored and the widget renders from the existing snapshot.
            if (store.getSnapshotAgeSeconds() > 900L) runCatching { store.refresh(force = false) }

            val snap = store.getSnapshot()
            val pos = AppState.lastLocation(context)
            if (pos != null) store.setLocation(pos.first, pos.second)
            val stale = store.isStale()
            // Without a saved vehicle profile, stations are matched on "CCS2".
            val connector = AppState.vehicleProfile(context)?.connector ?: "CCS2"

            val nearest = if (snap != null && pos != null) {
                snap.stations
                    .asSequence()
                    .filter { s -> s.supportsConnector(connector) }
                    .filter { s -> !stale && s.isLive }
                    .map { s -> Pair(s, s.distanceKm(pos.first, pos.second)) }
                    .minByOrNull { it.second }
            } else {
                null
            }

            if (nearest != null) {
                val (s, d) = nearest
                views.setTextViewText(R.id.widgetStationText, formatNearest(context, s, d))

                // Tap στο κείμενο → συγκεκριμένος σταθμός.
                val pi = PendingIntent.getActivity(
                    context,
                    1,
                    Intent(context, StationDetailActivity::class.java)
                        .putExtra("station_id", s.id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                views.setOnClickPendingIntent(R.id.widgetStationText, pi)
            } else {
                views.setTextViewText(
                    R.id.widgetStationText,
                    context.getString(
                        if (pos == null) R.string.widget_no_location else R.string.widget_no_free_station,
                    ),
                )
            }

            // Αγαπημένοι σταθμοί στις δύο γραμμές, ταξινομημένοι ως προς τη θέση.
            val favorites = store.favoriteIds()
                .mapNotNull { id -> store.findStation(id) }
                .sortedWith(compareBy { s -> pos?.let { s.distanceKm(it.first, it.second) } })
            // Only the first two favourites are shown, and unused rows are hidden.
            listOf(R.id.widgetFavorite1, R.id.widgetFavorite2).forEachIndexed { index, viewId ->
                val s = favorites.getOrNull(index)
                if (s == null) {
                    views.setViewVisibility(viewId, View.GONE)
                } else {
                    // Live counts are shown only for fresh, live data, e.g. "3/8"; otherwise "?".
                    val free = if (!stale && s.isLive) "${s.availablePoints}/${s.points}" else "?"
                    views.setTextViewText(viewId, "★ ${s.name} · $free")
                    views.setViewVisibility(viewId, View.VISIBLE)
                    val pi = PendingIntent.getActivity(
                        context,
                        index + 2,
                        Intent(context, StationDetailActivity::class.java)
                            .putExtra("station_id", s.id)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                    views.setOnClickPendingIntent(viewId, pi)
                }
            }

            // Συστατικό 2: κατάσταση οχήματος (μόνο αν υπάρχει αποθηκευμένος κωδικός).
            val car = runCatching {
                val prefs = context.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE)
                // Without a non-blank saved code, no car state is shown.
                val code = prefs.getString("code", null)?.takeIf { it.isNotBlank() } ?: return@runCatching null
                val cached = CarStateRepository.getCached()
                // Car state fetched less than 50 s ago is reused instead of fetching again. Any
                // exception while reading or fetching results in no car line.
                if (cached != null && System.currentTimeMillis() - cached.fetchedAt < 50_000L) cached
                else withContext(Dispatchers.IO) {
                    CarStateRepository.fetch(code)
                }
            }.getOrNull()
            car?.let {
                val chargingMark = if (it.charging) "⚡" else "🔋"
                val soc = it.soc.toInt()
                val rangePart = it.rangeKm?.let { km -> " · ${km.toInt()} km" } ?: ""
                views.setTextViewText(R.id.widgetCarText, "$chargingMark $soc%$rangePart")
                views.setViewVisibility(R.id.widgetCarText, View.VISIBLE)
            }

            // The time uses the 24-hour HH:mm format, e.g. "14:05".
            val timestamp = SimpleDateFormat("HH:mm", Locale("el", "GR")).format(Date())
            views.setTextViewText(R.id.widgetUpdatedText, context.getString(R.string.widget_updated, timestamp))
            return views
        }

        private fun formatNearest(context: Context, station: Station, km: Double): String {
            val name = station.name
            // Under 1 km the distance is given in metres, e.g. 0.4567 → "457 m". Above that it has
            // one decimal with a German-locale comma, e.g. 12.34 → "12,3 km".
            val dist = if (km < 1.0) {
                "${(km * 1000).roundToInt()} m"
            } else {
                String.format(Locale.GERMANY, "%.1f km", km).replace(',', ',')
            }
            val details = buildString {
                // Power is truncated, not rounded, so 149.9 becomes "149 kW · ".
                station.powerMaxKw?.let { append("${it.toDouble().toInt()} kW · ") }
                append(context.getString(R.string.widget_free_format, station.availablePoints, station.points))
            }
            return "$name\n$dist · $details"
        }

        @JvmStatic
        fun fromStyle(context: Context, styleResId: Int): StationWidgetUpdater {
            // A styleResId of 0 is rejected before any attributes are read.
            T0.d_2.f("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val array = context.obtainStyledAttributes(styleResId, Y0.a_2.x)
            // Attribute indices map as left=0, top=2, right=1, bottom=3; this is not in
            // declaration order.
            val rect = Rect(
                array.getDimensionPixelOffset(0, 0),
                array.getDimensionPixelOffset(2, 0),
                array.getDimensionPixelOffset(1, 0),
                array.getDimensionPixelOffset(3, 0),
            )
            A.a_2.k(context, array, 4)
            A.a_2.k(context, array, 9)
            A.a_2.k(context, array, 7)
            array.getDimensionPixelSize(8, 0)
            p_2.a(context, array.getResourceId(5, 0), array.getResourceId(6, 0)).a()
            // The array is recycled only after its last read, since reading from it afterwards is
            // not allowed.
            array.recycle()
            val style = StationWidgetUpdater()
            T0.d_2.g(rect.left)
            T0.d_2.g(rect.top)
            T0.d_2.g(rect.right)
            T0.d_2.g(rect.bottom)
            return style
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        /**
         * Διαγράφει κείμενο γύρω από τον κέρσορα (μόνο χωρίς επιλογή). Με [inCodePoints] τα μήκη
         * μετρούν code points· η περιοχή επεκτείνεται ώστε να καλύπτει ολόκληρα spans.
         */
        @JvmStatic
        fun deleteSurroundingText(
            connection: k0.b_2,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean,
        ): Boolean {
            if (editable == null || beforeLength < 0 || afterLength < 0) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled: no selection (-1) or a real range returns false
            // and deletes nothing.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) return false

            var start: Int
            var end: Int
            if (inCodePoints) {
                // Προς τα πίσω: ένα ζεύγος surrogate μετρά ως ένα code point.
                start = -1
                val remainingBefore = Math.max(beforeLength, 0)
                if (selectionStart >= 0 && editable.length >= selectionStart && remainingBefore >= 0) {
                    var index = selectionStart
                    var remaining = remainingBefore
                    var waitingForHigh = false
                    while (true) {
                        if (remaining == 0) {
                            start = index
                            break
                        }
                        // Walks back one UTF-16 unit per step. A low surrogate must be followed by
                        // its high surrogate, so a full pair costs one from remaining. For "a😀|"
                        // with beforeLength 1, start ends two units before the cursor.
                        index--
                        if (index < 0) {
                            // Reaching the text start with count left deletes back to 0, unless a
                            // low surrogate is still waiting for its high half. In that case start
                            // stays -1 and the call fails.
                            if (!waitingForHigh) start = 0
                            break
                        }
                        val ch = editable[index]
                        if (waitingForHigh) {
                            if (!Character.isHighSurrogate(ch)) break
                            remaining--
                            waitingForHigh = false
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                        } else if (Character.isHighSurrogate(ch)) {
                            // A high surrogate met with no low half after it is a broken pair, so
                            // the walk stops and start stays -1.
                            break
                        } else {
                            waitingForHigh = true
                        }
                    }
                }

                // Προς τα εμπρός, με τον ίδιο κανόνα.
                end = -1
                val remainingAfter = Math.max(afterLength, 0)
                val length = editable.length
                if (selectionEnd >= 0 && length >= selectionEnd && remainingAfter >= 0) {
                    var index = selectionEnd
                    var remaining = remainingAfter
                    var waitingForLow = false
                    while (true) {
                        if (remaining == 0) {
                            end = index
                            break
                        }
                        if (index >= length) {
                            if (!waitingForLow) end = length
                            break
                        }
                        val ch = editable[index]
                        if (waitingForLow) {
                            if (!Character.isLowSurrogate(ch)) break
                            remaining--
                            index++
                            waitingForLow = false
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                            index++
                        } else if (Character.isLowSurrogate(ch)) {
                            // A low surrogate with no high half before it stops the walk and
                            // leaves end at -1.
                            break
                        } else {
                            index++
                            waitingForLow = true
                        }
                    }
                }
                // Any broken surrogate pair on either side cancels the whole deletion.
                if (start == -1 || end == -1) return false
            } else {
                // Plain UTF-16 counts are clamped to the text bounds. Cursor 3 with beforeLength 5
                // gives start 0.
                start = Math.max(selectionStart - beforeLength, 0)
                end = Math.min(selectionEnd + afterLength, editable.length)
            }

            // Text is deleted only when at least one i0.w span overlaps the range; otherwise the
            // call returns false.
            val spans = editable.getSpans(start, end, i0.w::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    // The range grows to cover every overlapping span completely, so no span is
                    // cut in half.
                    start = Math.min(spanStart, start)
                    end = Math.max(spanEnd, end)
                }
                val from = Math.max(start, 0)
                val to = Math.min(end, editable.length)
                // The delete is wrapped in a batch edit so the connection sees it as one change.
                connection.beginBatchEdit()
                editable.delete(from, to)
                connection.endBatchEdit()
                return true
            }
            return false
        }
    }
}
