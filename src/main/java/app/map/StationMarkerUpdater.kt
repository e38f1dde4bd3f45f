/*
 * Keeps the map's station markers in line with the visible area after the repository has loaded.
 * The 120 stations inside the bounds nearest the camera target are kept. Cached markers for other
 * stations are removed from the map and from both maps. New markers are added for the rest. Cached
 * ones get a new icon and snippet.
 */
package app.map

import androidx.lifecycle.lifecycleScope
import app.charge.GeoUtils
import app.station.SortOrder
import app.format.StationFormatter
import app.station.StationRepository
import app.station.searchStations
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import gr.evveren.fortisi.ui.NavigationActivity
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun NavigationActivity.updateStationMarkers(repo: StationRepository, map: GoogleMap) {
    repo.ensureLoaded()
    val bounds = map.projection.visibleRegion.latLngBounds
    val center = map.cameraPosition.target
    // Nearest 120 stations inside the visible bounds
    val candidates = repo.searchStations("", sortOrder = SortOrder.NAME)
        .filter { bounds.contains(LatLng(it.lat, it.lon)) }
        .sortedBy { GeoUtils.haversineKm(center.latitude, center.longitude, it.lat, it.lon) }
        .take(120)
    // Station ids are collected into a set, so repeated ids count once.
    val wanted = if (candidates.isEmpty()) emptySet() else if (candidates.size == 1) setOf(candidates[0].id) else HashSet<String>(candidates.size).also { s -> candidates.forEach { s.add(it.id) } }
    // The keys are copied into a list first so that markerCache is not changed while its keys are
    // being iterated. The marker is removed from markerStations and from the map.
    markerCache.keys.filter { it !in wanted }.forEach { id -> markerCache.remove(id)?.let { markerStations.remove(it); it.remove() } }
    val markerFactory = MarkerIconFactory(this)
    // Below zoom 13 every marker is drawn without a power label.
    val showPowerLabel = map.cameraPosition.zoom >= 13f
    for (station in candidates) {
        val color = StationFormatter.statusColor(this, station, repo.isStale())
        // Power label only when zoomed in far enough and a positive value is known
        val maxKw = if (showPowerLabel) station.powerMaxKw?.takeIf { it > 0.0 }?.let {
            // For example, 22.0 becomes "22 kW" and 7.4 becomes "7.4 kW".
            if (it >= 10) "${it.toInt()} kW"
            else String.format(Locale.US, "%.1f kW", it)
        } else null
        // DC wins over AC when both flags are set, and null is passed when neither is set.
        val markerIcon = BitmapDescriptorFactory.fromBitmap(markerFactory.createLabelMarker(color, when { station.dc -> true; station.ac -> false; else -> null }, maxKw))
        val snippet = listOfNotNull(StationFormatter.statusText(this, station, repo.isStale()), StationFormatter.addressLine(this, station), station.operator).joinToString(" · ")
        val cached = markerCache[station.id]
        // Reused markers keep their first position and title; only the icon and snippet change.
        if (cached != null) { cached.setIcon(markerIcon); cached.setSnippet(snippet) } else {
            val marker = map.addMarker(MarkerOptions().apply { position(LatLng(station.lat, station.lon)); title(station.name); snippet(snippet); icon(markerIcon); anchor(0.1f, 0.5f); zIndex(1.5f) })
            // If addMarker returns null, nothing is cached, so the next pass tries to add the
            // marker again.
            if (marker != null) { markerCache[station.id] = marker; markerStations[marker] = station }
        }
    }
}

/** Java callers (the camera-idle listener) start a marker pass on the activity's lifecycle scope. */
fun launchStationMarkerUpdate(activity: NavigationActivity, repo: StationRepository, map: GoogleMap): Job =
    activity.lifecycleScope.launch { activity.updateStationMarkers(repo, map) }
