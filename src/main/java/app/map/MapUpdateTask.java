package app.map;

import android.location.Location;
import android.widget.Toast;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

/**
 * A posted task chosen by action. 0 launches reloadStations. 1 zooms to a fixed box and
 * schedules a refresh. Any other value handles the end of the locating wait.
 */
public final class MapUpdateTask implements Runnable {
    public final int action;
    public final StationsMapFragment owner;

    public MapUpdateTask(StationsMapFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                StationsMapFragment fragment = owner;
                ReloadStationsKt.launchReloadStations(fragment);
                return;
            case 1:
                StationsMapFragment fragment2 = owner;
                MapView mapView = fragment2.mapView;
                // Without a map view the zoom is skipped, but the refresh is still scheduled.
                if (mapView != null) {
                    // osmdroid order is north, east, south, west: latitude 34.6–41.85 and
                    // longitude 19.1–29.7. The zoom is not animated and keeps a 20-pixel border.
                    mapView.zoomToBoundingBox(new BoundingBox(41.85, 29.7, 34.6, 19.1), false, 20);
                }
                fragment2.scheduleRefresh();
                return;
            default:
                StationsMapFragment fragment3 = owner;
                // Does nothing unless locating is still set and isAdded() holds, so a task that runs
                // after locating ended has no effect.
                if (fragment3.locating && fragment3.isAdded()) {
                    Location location = fragment3.lastLocation;
                    if (location != null) {
                        fragment3.onLocationUpdate(location);
                        return;
                    }
                    // No fix arrived in time: stop locating and fall back to the last known fix
                    fragment3.locating = false;
                    fragment3.stopLocating();
                    Location location2 = fragment3.lastFix;
                    if (location2 != null) {
                        fragment3.showLocation(location2, true);
                        // The message differs by whether an earlier fix could be shown. The locate
                        // button is updated in both cases.
                        Toast.makeText(fragment3.requireContext(), 2131886395, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(fragment3.requireContext(), 2131886394, Toast.LENGTH_LONG).show();
                    }
                    fragment3.updateLocateButton();
                    return;
                }
                return;
        }
    }
}
