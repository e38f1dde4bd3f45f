package app.map

import app.maps.AppState

/**
 * Waits for the repository to load, sets the location from the device or the stored coordinate,
 * then refreshes the fragment's content.
 */
suspend fun HomeFragment.updateLocation() {
    getRepository().ensureLoaded()

    if (UiHelper.hasLocationPermission(requireContext())) {
        UiHelper.findLastKnownLocation(requireContext())
    } else {
        // Without location permission, fall back to the stored coordinate.
        AppState.lastLocation(requireContext())?.let { coord ->
            AppState.repository().setLocation(coord.first.toDouble(), coord.second.toDouble())
        }
    }

    // Runs on both paths, after any location update.
    refreshContent()
}
