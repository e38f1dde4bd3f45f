package app.map;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * Reloads stations on every scroll and zoom event, so onMapMoved runs many times during a
 * drag.
 */
public final class MapMoveListener implements MapListener {

    public final StationsMapFragment owner;

    public MapMoveListener(StationsMapFragment owner) {
        this.owner = owner;
    }

    public boolean onScroll(ScrollEvent event) {
        StationsMapFragment.onMapMoved(owner);
        return false;
    }

    public boolean onZoom(ZoomEvent event) {
        StationsMapFragment.onMapMoved(owner);
        return false;
    }
}
