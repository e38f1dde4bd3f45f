/*
 * Builds the home-screen widget's RemoteViews in one suspend call, so it has to run inside a
 * coroutine. It first loads the station repository, refreshes it when the snapshot is older than
 * 900 seconds and passes it the last known location. It then reads the snapshot and staleness to
 * find the nearest compatible station with free points, and to list up to two favourites sorted by
 * distance. Last, it adds an optional vehicle charge line from a short-lived cache or the network,
 * plus the time of this update.
 */
package app.widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import app.charge.ChargeCache
import app.charge.GeoUtils
import app.charge.fetchChargeSummary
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

open class StationWidgetUpdater {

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
            // This click covers the whole widget; the station lines below set their own targets on
            // top of it.
            views.setOnClickPendingIntent(R.id.widgetRoot, openApp)

            val store = StationRepository.getInstance(context)
            store.ensureLoaded()
            // 900 seconds is 15 minutes. runCatching swallows a failed refresh, so the widget
            // still renders from the existing snapshot.
            if (store.getSnapshotAgeSeconds() > 900L) runCatching { store.refresh(false) }

            // The snapshot and staleness are read only after the refresh, so they reflect any new
            // data.
            val snap = store.snapshot
            val pos = AppState.lastLocation(context)
            if (pos != null) store.setLocation(pos.first, pos.second)
            val stale = store.isStale()
            // Falls back to "CCS2" when there is no saved profile or its connector is null.
            val connector = AppState.vehicleProfile(context)?.connector ?: "CCS2"

            // When the data is stale, the second filter drops every station, so nearest is null.
            // Example: free compatible stations at 2.3 km and 0.8 km give the 0.8 km one.
            val nearest = if (snap != null && pos != null) {
                snap.stations
                    .asSequence()
                    .filter { s -> s.standards.contains(connector) }
                    .filter { s -> !stale && s.hasDynamic && s.availablePoints > 0 }
                    .map { s -> Pair(s, GeoUtils.haversineKm(s.lat, s.lon, pos.first, pos.second)) }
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
                // A missing location shows its own message. A null snapshot, stale data or no free
                // compatible station all show the no-free-station message.
                views.setTextViewText(
                    R.id.widgetStationText,
                    context.getString(
                        if (pos == null) R.string.widget_no_location else R.string.widget_no_free_station,
                    ),
                )
            }

            // Αγαπημένοι σταθμοί στις δύο γραμμές, ταξινομημένοι ως προς τη θέση.
            val favorites = store.getFavorites()
                .mapNotNull { id -> store.findStation(id) }
                .sortedWith(compareBy { s -> pos?.let { GeoUtils.haversineKm(s.lat, s.lon, it.first, it.second) } })
            listOf(R.id.widgetFavorite1, R.id.widgetFavorite2).forEachIndexed { index, viewId ->
                val s = favorites.getOrNull(index)
                if (s == null) {
                    // Hides unused rows when there are fewer than two favourites.
                    views.setViewVisibility(viewId, View.GONE)
                } else {
                    // For example "3/8" free of total; it shows "?" when the data is stale or the
                    // station has no live data.
                    val free = if (!stale && s.hasDynamic) "${s.availablePoints}/${s.points}" else "?"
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
                // A missing or blank code makes the block return null, so no car line is set.
                val code = prefs.getString("code", null)?.takeIf { it.isNotBlank() } ?: return@runCatching null
                val cached = ChargeCache.cached
                // A cached summary younger than 50 seconds is reused; otherwise it is fetched on
                // the IO dispatcher. Any exception also yields null, and the car text's visibility
                // is then left as it was.
                if (cached != null && System.currentTimeMillis() - cached.fetchedAt < 50_000L) cached
                else withContext(Dispatchers.IO) {
                    fetchChargeSummary(code)
                }
            }.getOrNull()
            car?.let {
                val chargingMark = if (it.charging) "⚡" else "🔋"
                // toInt truncates, so 79.8 becomes 79.
                val soc = it.soc.toInt()
                val rangePart = it.rangeKm?.let { km -> " · ${km.toInt()} km" } ?: ""
                views.setTextViewText(R.id.widgetCarText, "$chargingMark $soc%$rangePart")
                views.setViewVisibility(R.id.widgetCarText, View.VISIBLE)
            }

            // Time of day in the device's time zone, e.g. "14:05".
            val timestamp = SimpleDateFormat("HH:mm", Locale("el", "GR")).format(Date())
            views.setTextViewText(R.id.widgetUpdatedText, context.getString(R.string.widget_updated, timestamp))
            return views
        }

        private fun formatNearest(context: Context, station: Station, km: Double): String {
            val name = station.name
            // Under 1 km the distance is shown in rounded metres, so 0.4567 becomes "457 m".
            // Otherwise it has one decimal with a comma separator, so 12.34 becomes "12,3 km".
            val dist = if (km < 1.0) {
                "${(km * 1000).roundToInt()} m"
            } else {
                String.format(Locale.GERMANY, "%.1f km", km)
            }
            val details = buildString {
                // The power prefix is left out when powerMaxKw is null, and 150.0 gives "150 kW ·
                // ".
                station.powerMaxKw?.let { append("${it.toInt()} kW · ") }
                append(context.getString(R.string.widget_free_format, station.availablePoints, station.points))
            }
            // Two lines: the name, then the distance followed by power and free points.
            return "$name\n$dist · $details"
        }
    }
}
