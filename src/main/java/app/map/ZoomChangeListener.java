package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

public final class ZoomChangeListener implements GoogleMap.OnCameraIdleListener {
    public final MapFragment mapFragment;
    public final GoogleMap zoomSource;
    public final ClusterManager<StationMarker> callback;

    public ZoomChangeListener(GoogleMap zoomSource, ClusterManager<StationMarker> callback, MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        this.zoomSource = zoomSource;
        this.callback = callback;
    }

    @Override
    public final void onCameraIdle() {
        MapFragment f = this.mapFragment;

        // zoom 13 and above uses the second display mode; redraw only when the mode changes
        f.zoomLevel = this.zoomSource.getCameraPosition().zoom;
        int pos = f.zoomLevel >= 13.0F ? 1 : 0;
        if (pos != f.selectedPosition) {
            f.selectedPosition = pos;
            f.refreshView();
        }
        else this.callback.onCameraIdle();
    }
}
