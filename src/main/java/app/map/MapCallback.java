/*
 * Serves MapFragment as its permission-result callback, map-loaded callback and map click
 * listener, working on the fragment's fields directly.
 */
package app.map;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Map;

public final class MapCallback implements ActivityResultCallback<Map<String, Boolean>>, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener {
    public final MapFragment fragment;

    public MapCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    // mark the map as loaded and cancel the pending retry
    @Override
    public final void onMapLoaded() {
        MapFragment f = this.fragment;
        // Setting mapLoaded makes any later run of MapRunnable mode 0 skip marking the map as
        // failed. The stored failure flag is reset to false. When the fragment has no view,
        // removeCallbacks is skipped.
        f.mapLoaded = true;

        f.requireContext().getSharedPreferences("fortisi", Context.MODE_PRIVATE)
                .edit().putBoolean("google_map_failed", false).apply();
        View v = f.getView();
        if (v != null) v.removeCallbacks(f.retryRunnable);
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        // The permission result map is not read, so centring is attempted whatever the user chose.
        this.fragment.centerOnLocation(true);
    }

    /** A tap on the map (not on a marker) hides the place sheet. */
    @Override
    public final void onMapClick(LatLng latLng) {
        PlaceSheet placeSheet = this.fragment.placeSheet;
        if (placeSheet != null) {
            placeSheet.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
