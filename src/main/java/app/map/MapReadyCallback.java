/*
 * Finishes map setup once a GoogleMap is available, for one of two screens chosen by kind; target
 * must be a MapFragment for kind 0 and a NavigationActivity otherwise, or the cast fails. For the
 * stations map it stores the map on the fragment, applies saved map preferences, frames the
 * initial bounds, and builds a ClusterManager with a ClusterRenderer and click and camera
 * listeners before handing the manager to the fragment. For navigation it stores the map, installs
 * listeners, draws the route and hazards, places a tilted camera at the route's first point and
 * then signals NavLand.
 */
package app.map;

import app.charge.RoutePlan;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.ui.ActionListener;
import gr.evveren.fortisi.ui.NavLand;
import gr.evveren.fortisi.ui.NavigationActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.clustering.ClusterManager;

/**
 * Map-ready callback: kind 0 sets up the stations map with marker clustering, any other kind
 * sets up the map of the navigation screen.
 */
public final class MapReadyCallback implements OnMapReadyCallback {
    public final int kind;
    /**
     * Held as Object because its type depends on kind; each branch casts it.
     */
    public final Object target;

    public MapReadyCallback(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onMapReady(final GoogleMap map) {
        switch (kind) {
            case 0:
                MapFragment mapFragment = (MapFragment) target;
                // A detached fragment gets no setup at all, since requireContext and getResources
                // would throw, and the map is not stored on it.
                if (mapFragment.isAdded()) {
                    mapFragment.googleMap = map;
                    MapSettings.applyMapPrefs(mapFragment.requireContext(), map);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setCompassEnabled(true);
                    // The bottom padding is 90 dp in pixels, e.g. 180 at density 2.0.
                    map.setPadding(0, 0, 0, (int) (mapFragment.getResources().getDisplayMetrics().density * 90));
                    map.setOnMapLoadedCallback(new MapCallback(mapFragment));
                    // Fit the camera to the initial bounds with 40 px padding
                    LatLngBounds bounds = new LatLngBounds(new LatLng(34.6d, 19.1d), new LatLng(41.85d, 29.7d));
                    int widthPixels = mapFragment.getResources().getDisplayMetrics().widthPixels;
                    // The height leaves out 400 px, e.g. a 1080 by 2400 screen fits the bounds
                    // into 1080 by 2000 px.
                    int heightPixels = mapFragment.getResources().getDisplayMetrics().heightPixels - 400;
                    // Passing the width and height explicitly lets this bounds update be applied
                    // even before the map view has been laid out.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, widthPixels, heightPixels, 40);
                    map.moveCamera(cameraUpdate);
                    // This is read after the camera update is sent. ClusterRenderer compares
                    // zoomLevel with 14 to decide whether to cluster.
                    mapFragment.zoomLevel = map.getCameraPosition().zoom;
                    ClusterManager<StationMarker> clusterManager = new ClusterManager<>(mapFragment.requireContext(), map);
                    ClusterRenderer clusterRenderer = new ClusterRenderer(map, clusterManager, mapFragment);
                    // setRenderer detaches the default renderer and hands the manager's listeners
                    // to the new one.
                    clusterManager.setRenderer(clusterRenderer);
                    // Item clicks show the station in the place sheet and animate the camera to
                    // it; cluster clicks go to ActionListener kind 2 with the map.
                    MarkerClickHandler markerClickHandler = new MarkerClickHandler(mapFragment, map);
                    clusterManager.setOnClusterItemClickListener(markerClickHandler);
                    ActionListener actionListener = new ActionListener(2, map);
                    clusterManager.setOnClusterClickListener(actionListener);
                    map.setOnCameraIdleListener(new ZoomChangeListener(map, clusterManager, mapFragment));
                    // The ClusterManager is the map's marker click listener, which is how the item
                    // and cluster click listeners set on it receive clicks.
                    map.setOnMarkerClickListener(clusterManager);
                    // A second MapCallback instance, separate from the map-loaded one, takes plain
                    // map clicks.
                    MapCallback mapCallback = new MapCallback(mapFragment);
                    map.setOnMapClickListener(mapCallback);
                    // The manager is stored only after its renderer and listeners are attached,
                    // and before centerOnLocation and refreshView run.
                    mapFragment.clusterManager = clusterManager;
                    mapFragment.centerOnLocation(false);
                    mapFragment.refreshView();
                }
                return;
            default:
                // Unlike kind 0 there is no attachment check; the activity itself serves as the
                // Context.
                NavigationActivity navigationActivity = (NavigationActivity) target;
                navigationActivity.googleMap = map;
                MapSettings.applyMapPrefs(navigationActivity, map);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false);
                // Unlike kind 0, the compass is turned off here.
                map.getUiSettings().setCompassEnabled(false);
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setTiltGesturesEnabled(true);
                // The my-location layer is enabled only when at least one location permission
                // check returns PERMISSION_GRANTED.
                if (ContextCompat.checkSelfPermission(navigationActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(navigationActivity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // setMyLocationEnabled throws SecurityException without a location permission,
                    // so the call stays inside this check.
                    map.setMyLocationEnabled(true);
                }
                StationSelectListener stationSelectListener = new StationSelectListener(navigationActivity);
                // One StationSelectListener handles camera moves starting, and a separate instance
                // handles info window clicks.
                map.setOnCameraMoveStartedListener(stationSelectListener);
                map.setOnCameraIdleListener(new ZoomRefreshCallback(navigationActivity));
                map.setOnInfoWindowClickListener(new StationSelectListener(navigationActivity));
                // The route and hazard markers are drawn before the camera moves to the route
                // start.
                navigationActivity.drawRouteOnMap();
                navigationActivity.updateHazardMarkers();
                RoutePlan plan = navigationActivity.plan;
                // An unset plan throws here, after the route and hazard drawing calls have already
                // run.
                if (plan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("plan");
                    throw null;
                }
                // The first value is used as latitude and the second as longitude.
                Pair coordinate = (Pair) CollectionsKt.first(plan.geometry);
                LatLng latLng = new LatLng(((Number) coordinate.getFirst()).doubleValue(), ((Number) coordinate.getSecond()).doubleValue());
                float bearing = navigationActivity.bearingAtSegment(0);
                // Zoom 17, tilt 55 degrees and the bearing of segment 0 point the camera along the
                // route from its start.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17.0f, 55.0f, bearing)));
                // The padding is given in dp and converted to pixels, e.g. at density 3.0 it is
                // 450 top, 168 right, 510 bottom and 0 left.
                map.setPadding(0, (int) (150 * navigationActivity.getResources().getDisplayMetrics().density), (int) (56 * navigationActivity.getResources().getDisplayMetrics().density), (int) (170 * navigationActivity.getResources().getDisplayMetrics().density));
                // NavLand is told the map is ready only after the camera and padding are set.
                NavLand.mapReady();
                return;
        }
    }
}
