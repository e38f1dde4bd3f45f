package app.map;

import app.list.ListStore;
import app.mapview.GoogleMapWrapper;
import app.maps.ZoomListener;

public final class ZoomChangeListener implements ZoomListener {
    public final MapFragment mapFragment;
    public final GoogleMapWrapper zoomSource;
    public final ListStore callback;

    public ZoomChangeListener(GoogleMapWrapper zoomSource, ListStore callback, MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        this.zoomSource = zoomSource;
        this.callback = callback;
    }

    @Override
    public final void onZoomChanged() {
        MapFragment f = this.mapFragment;

        // zoom 13 and above uses the second display mode; redraw only when the mode changes
        f.zoomLevel = this.zoomSource.getCameraPosition().zoom;
        int pos = f.zoomLevel >= 13.0F ? 1 : 0;
        if (pos != f.selectedPosition) {
            f.selectedPosition = pos;
            f.refreshView();
        }
        else this.callback.refresh();
    }
}
