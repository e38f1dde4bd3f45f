/*
 * When the camera stops moving, chooses by zoom level between clearing and refreshing station
 * markers. Below 10.5, every cached marker is taken off the map; otherwise the marker update is
 * launched with the shared repository.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.maps.AppState;
import app.station.StationRepository;
import gr.evveren.fortisi.ui.NavigationActivity;

import java.util.HashMap;

public final class ZoomRefreshCallback implements GoogleMap.OnCameraIdleListener {
    public final NavigationActivity activity;

    public ZoomRefreshCallback(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void onCameraIdle() {
        NavigationActivity navigationActivity = this.activity;
        GoogleMap map = navigationActivity.googleMap;
        // Before the map is set, an idle camera does nothing.
        if (map != null) {
            StationRepository repository = AppState.repository();
            // below this zoom level all station markers are removed
            if (map.getCameraPosition().zoom < 10.5f) {
                HashMap markers = navigationActivity.markerCache;
                for (Marker marker : (Iterable<Marker>) markers.values()) {
                    marker.remove();
                }
                // Both caches are emptied together, so markerStations never maps a removed marker to a
                // station.
                markers.clear();
                navigationActivity.markerStations.clear();
                return;
            }
            StationMarkerUpdaterKt.launchStationMarkerUpdate(navigationActivity, repository, map);
        }
    }
}
