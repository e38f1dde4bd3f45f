package app.map;

import android.content.Context;
import android.view.View;

import app.maps.MapLoadedListener;

public final class MapCallback implements d.b_2, MapLoadedListener {
    public final MapFragment fragment;

    public MapCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    // mark the map as loaded and cancel the pending retry
    @Override
    public final void onMapLoaded() {
        MapFragment f = this.fragment;
        // Set before cancelling, so a retry that still runs sees the map as loaded.
        f.mapLoaded = true;

        // Resets the stored failure flag in the shared "fortisi" preferences.
        f.O().getSharedPreferences("fortisi", Context.MODE_PRIVATE)
                .edit().putBoolean("google_map_failed", false).apply();
        View v = f.E;
        if (v != null) v.removeCallbacks(f.retryRunnable);
    }

    @Override
    public void c(Object result) {
        // The result is ignored, and location display is always enabled.
        this.fragment.enableMyLocation(true);
    }
}
