package app.map;

import app.station.StationRepository;
import gr.evveren.fortisi.ui.NavigationActivity;

import java.util.HashMap;

public final class ZoomRefreshCallback implements S0.a_2 {
    public final NavigationActivity activity;

    public ZoomRefreshCallback(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // S0.a_2
    public final void a() {
        NavigationActivity navigationActivity = this.activity;
        C.a_2 map = navigationActivity.googleMap;
        if (map != null) {
            StationRepository repository = S0.f_2.q();
            // below this zoom level all station markers are removed
            if (map.C().b < 10.5f) {
                HashMap markers = navigationActivity.markerCache;
                for (U0.h marker : (Iterable<U0.h>) markers.values()) {
                    marker.b();
                }
                // Both caches are emptied together, so iconCache never maps a removed marker to a
                // station.
                markers.clear();
                navigationActivity.iconCache.clear();
                return;
            }
            // At zoom 10.5 or more, markers are refreshed through a new StationMarkerUpdater. The
            // repository is fetched before the zoom check even when it goes unused.
            v2.s_2.h(androidx.lifecycle.N_2.d(navigationActivity), null, new StationMarkerUpdater(repository, map, navigationActivity, null), 3);
        }
    }
}
