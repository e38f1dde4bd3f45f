/*
 * Records the map zoom when the camera settles and switches MapFragment between two display modes
 * at zoom 13. When the mode stays the same, the idle event is forwarded to the cluster manager.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

public final class ZoomChangeListener implements GoogleMap.OnCameraIdleListener {
    public final MapFragment mapFragment;
    public final GoogleMap map;
    public final ClusterManager<StationMarker> clusterManager;

    public ZoomChangeListener(GoogleMap map, ClusterManager<StationMarker> clusterManager, MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        this.map = map;
        this.clusterManager = clusterManager;
    }

    @Override
    public final void onCameraIdle() {
        MapFragment fragment = this.mapFragment;

        // zoom 13 and above uses the second display mode; redraw only when the mode changes
        fragment.zoomLevel = this.map.getCameraPosition().zoom;
        // Example: zoom 12.9 gives mode 0 and 13.0 gives mode 1. On a mode change only refreshView
        // runs, and the cluster manager does not get this idle event. zoomLevel is updated either
        // way.
        int mode = fragment.zoomLevel >= 13.0F ? 1 : 0;
        if (mode != fragment.displayMode) {
            fragment.displayMode = mode;
            fragment.refreshView();
        }
        else this.clusterManager.onCameraIdle();
    }
}
