/*
 * Reloads station data, rebuilds the map's clustered markers, then updates the status label and
 * any open place sheet. Markers are replaced only after the repository load has finished, and
 * launching through the view lifecycle scope ties the work to the fragment's view.
 */
package app.map

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.maps.AppState
import app.station.SortOrder
import app.station.searchStations
import gr.evveren.fortisi.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun listRefreshCoroutine(fragment: MapFragment) {
    val progressBar = fragment.progressBar
    if (progressBar != null) {
        // The spinner appears only on a first load with no snapshot; a later refresh keeps the
        // current map visible.
        progressBar.visibility = if (AppState.repository().snapshot == null) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    AppState.repository().ensureLoaded()
    fragment.progressBar?.visibility = View.GONE

    // Without a cluster manager the refresh stops here, after loading, and leaves the label and
    // sheet unchanged.
    val clusterManager = fragment.clusterManager ?: return

    val stations = AppState.repository().searchStations(sortOrder = SortOrder.NAME)

    val markers = mutableListOf<StationMarker>()
    for (station in stations) {
        markers.add(StationMarker(station))
    }
    
    // Clearing first keeps a repeated refresh from stacking duplicate markers.
    clusterManager.clearItems()

    clusterManager.addItems(markers)

    clusterManager.cluster()

    val totalStationCount = AppState.repository().snapshot?.stationCount ?: stations.size
    
    fragment.statusLabel?.visibility = View.VISIBLE
    if (fragment.statusLabel != null) {
        // Example: 40 results out of 120 stations use the filtered plural with "40" and "120";
        // with no snapshot the total equals the result size, so the plain count is shown.
        fragment.statusLabel!!.text = if (stations.size < totalStationCount) {
            fragment.resources.getQuantityString(
                R.plurals.map_station_filtered,
                stations.size,
                stations.size.toString(),
                totalStationCount.toString()
            )
        } else {
            fragment.resources.getQuantityString(
                R.plurals.map_station_count,
                totalStationCount,
                totalStationCount.toString()
            )
        }
    }

    // The sheet is re-shown with the repository's fresh copy of the selected station; if the id is
    // no longer found, it keeps its old data.
    val selected = fragment.placeSheet?.selected ?: return
    val refreshed = AppState.repository().findStation(selected.id)
    if (refreshed != null) {
        fragment.placeSheet?.showPlace(refreshed)
    }
}

/**
 * Launches [listRefreshCoroutine] in the fragment's view scope (MapRunnable mode 2); nothing once
 * the view is gone (a refresh posted just before the map fell back and was removed).
 */
fun launchListRefresh(fragment: MapFragment): Job? =
    fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch { listRefreshCoroutine(fragment) }
