package app.map

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.maps.AppState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private suspend fun StationsMapFragment.reloadStations() {
    // Show the progress bar only while no snapshot has been loaded yet.
    progressBar?.visibility = if (AppState.repository().snapshot != null) View.GONE else View.VISIBLE
    // The progress bar stays hidden when a snapshot already exists, and is hidden after loading
    // either way.
    AppState.repository().ensureLoaded()
    progressBar?.visibility = View.GONE
    StationsMapFragment.onMapMoved(this)

    // If a station is selected, replace it with its reloaded copy and show that.
    selectedStation?.let { st ->
        val fresh = AppState.repository().findStation(st.id)
        // If the station is missing from the reloaded data, the old selection stays shown.
        if (fresh != null) {
            selectedStation = fresh
            placeSheet?.showPlace(fresh)
        }
    }
}

/**
 * Launches [reloadStations] in the fragment's view scope (MapUpdateTask action 0); nothing once
 * the view is gone (a refresh posted just before the map fragments were removed).
 */
fun launchReloadStations(fragment: StationsMapFragment): Job? =
    fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch { fragment.reloadStations() }
