package app.map;

import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.charge.RoutePlan;
import app.maps.AppState;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Google map listener by kind. Kind 0 (stations map, my-location layer): every fix is stored and
 * the camera moves to the first one only. Kind 1 (route map, map loaded): the camera fits the
 * selected route.
 */
public final class MyLocationListener implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapLoadedCallback {
    public final int kind;
    public final Fragment fragment;
    /** Kind 0: set once the camera has moved to a fix; it carries over from fix to fix. */
    public final Ref.BooleanRef centered;
    public final GoogleMap map;
    public final Context context;

    public MyLocationListener(MapFragment fragment, Ref.BooleanRef centered, GoogleMap map, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.centered = centered;
        this.map = map;
        this.context = null;
    }

    public MyLocationListener(RouteFragment fragment, GoogleMap map, Context context) {
        this.kind = 1;
        this.fragment = fragment;
        this.centered = null;
        this.map = map;
        this.context = context;
    }

    @Override
    public final void onMyLocationChange(Location loc) {
        Intrinsics.checkNotNullParameter(loc, "loc");
        // The fix is stored in memory and persisted under last_location as "lat,lon".
        AppState.repository().setLocation(loc.getLatitude(), loc.getLongitude());
        this.fragment.requireContext().getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit()
                .putString("last_location", loc.getLatitude() + "," + loc.getLongitude()).apply();
        // The flag flips before the move, so later fixes never recenter. The camera jumps to the
        // first fix at zoom level 13.
        if (!this.centered.element) {
            this.centered.element = true;
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 13.0f));
        }
    }

    @Override
    public final void onMapLoaded() {
        RouteFragment host = (RouteFragment) this.fragment;
        RoutePlan plan = host.getRoutes().get(host.selectedIndex);
        if (plan.geometry.isEmpty()) {
            return;
        }
        // newLatLngBounds with padding needs a laid-out map, hence the wait for the loaded map.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Object point : plan.geometry) {
            Pair p = (Pair) point;
            bounds.include(new LatLng(((Number) p.getFirst()).doubleValue(), ((Number) p.getSecond()).doubleValue()));
        }
        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), UiHelper.dp(this.context, 32)));
    }
}
