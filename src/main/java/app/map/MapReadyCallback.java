package app.map;

import android.os.Parcel;
import android.os.RemoteException;

import app.charge.RoutePlan;

import G0.Preconditions;
import G1.ActionListener;
import gr.evveren.fortisi.ui.NavLand;
import gr.evveren.fortisi.ui.NavigationActivity;
import n2.Intrinsics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Map-ready callback: kind 0 sets up the stations map with marker clustering, any other kind
 * sets up the map of the navigation screen.
 */
public final class MapReadyCallback implements S0.g_2 {
    /**
     * The kind fixes the target type: 0 expects a MapFragment, any other kind a
     * NavigationActivity. A mismatch fails at the cast.
     */
    public final int kind;
    public final Object target;

    public MapReadyCallback(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void a(final C.a_2 map) {
        switch (kind) {
            case 0:
                MapFragment mapFragment = (MapFragment) target;
                if (mapFragment.s()) {
                    mapFragment.googleMap = map;
                    List mapTypeOptions = MapSettings.mapTypeOptions;
                    MapSettings.applyMapPrefs(mapFragment.O(), map);
                    map.G().s();
                    map.G().t();
                    map.G().r(true);
                    // The third argument is 90 dp in pixels, e.g. 180 at density 2.0.
                    map.W(0, 0, (int) (mapFragment.m().getDisplayMetrics().density * 90));
                    map.U(new MapCallback(mapFragment));
                    // Fit the camera to the initial bounds with 40 px padding
                    LatLngBounds bounds = new LatLngBounds(new LatLng(34.6d, 19.1d), new LatLng(41.85d, 29.7d));
                    int widthPixels = mapFragment.m().getDisplayMetrics().widthPixels;
                    // 400 px is taken off the screen height before fitting, e.g. 2400 becomes
                    // 2000.
                    int heightPixels = mapFragment.m().getDisplayMetrics().heightPixels - 400;
                    M0.a_2 cameraUpdate;
                    try {
                        P0.a_2 factory = S0.f_2.c;
                        Preconditions.c(factory, "CameraUpdateFactory is not initialized");
                        // The write order (bounds, width, height, padding) has to match what
                        // transaction 11 reads.
                        Parcel parcel = factory.c();
                        Q0.g_2.c(parcel, bounds);
                        parcel.writeInt(widthPixels);
                        parcel.writeInt(heightPixels);
                        parcel.writeInt(40);
                        Parcel reply = factory.b(parcel, 11);
                        cameraUpdate = M0.b_2.e(reply.readStrongBinder());
                        // The reply is recycled only after the binder has been read from it.
                        reply.recycle();
                        Preconditions.b(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
                    try {
                        P0.a_2 mapDelegate = (T0.f_2) map.b;
                        Parcel parcel = mapDelegate.c();
                        Q0.g_2.d(parcel, cameraUpdate);
                        mapDelegate.d(parcel, 4);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
                    // This is read after the camera update is sent. ClusterRenderer.h compares
                    // zoomLevel with 14 to decide whether to cluster.
                    mapFragment.zoomLevel = map.C().b;
                    N1.c_2 clusterManager = new N1.c_2(mapFragment.O(), map);
                    ClusterRenderer clusterRenderer = new ClusterRenderer(map, clusterManager, mapFragment);
                    // Detach the default renderer before installing the custom one
                    P1.i oldRenderer = clusterManager.e;
                    oldRenderer.p = null;
                    oldRenderer.q = null;
                    clusterManager.c.a();
                    clusterManager.b.a();
                    N1.c_2 rendererManager = clusterManager.e.c;
                    Q1.a_2 markers = rendererManager.b;
                    markers.e = null;
                    markers.c = null;
                    markers.d = null;
                    Q1.a_2 clusterMarkers = rendererManager.c;
                    clusterMarkers.e = null;
                    clusterMarkers.c = null;
                    clusterMarkers.d = null;
                    clusterManager.e = clusterRenderer;
                    clusterRenderer.c();
                    // The listeners the manager already held are copied onto the new renderer,
                    // which is now clusterManager.e.
                    P1.i renderer = clusterManager.e;
                    renderer.p = clusterManager.k;
                    P1.i renderer2 = clusterManager.e;
                    renderer2.q = clusterManager.j;
                    clusterManager.d();
                    // Each listener goes on both the manager and its current renderer, so the two
                    // always hold the same object.
                    MarkerClickHandler markerClickHandler = new MarkerClickHandler(mapFragment, map);
                    clusterManager.j = markerClickHandler;
                    clusterManager.e.q = markerClickHandler;
                    ActionListener actionListener = new ActionListener(2, map);
                    clusterManager.k = actionListener;
                    clusterManager.e.p = actionListener;
                    map.S(new ZoomChangeListener(map, clusterManager, mapFragment));
                    map.V(clusterManager);
                    MapCallback mapCallback = new MapCallback(mapFragment);
                    P0.a_2 mapDelegate2 = (T0.f_2) map.b;
                    try {
                        S0.i listenerStub = new S0.i(mapCallback);
                        Parcel parcel = mapDelegate2.c();
                        Q0.g_2.d(parcel, listenerStub);
                        mapDelegate2.d(parcel, 28);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
                    // The manager is stored on the fragment only after all wiring above is done.
                    mapFragment.clusterManager = clusterManager;
                    mapFragment.centerOnLocation(false);
                    mapFragment.refreshView();
                }
                return;
            default:
                int flagNone = NavigationActivity.FLAG_NONE;
                NavigationActivity navigationActivity = (NavigationActivity) target;
                navigationActivity.googleMap = map;
                MapSettings.applyMapPrefs(navigationActivity, map);
                map.G().t();
                map.G().s();
                // Unlike kind 0, r receives false here.
                map.G().r(false);
                B1.E_2 uiSettings = map.G();
                try {
                    P0.a_2 uiDelegate = (T0.c_2) uiSettings.b;
                    Parcel parcel = uiDelegate.c();
                    int parcelFlag = Q0.g_2.a;
                    parcel.writeInt(1);
                    uiDelegate.d(parcel, 6);
                } catch (RemoteException e) {
                    throw new H0.b_2(e);
                }
                // map.R() runs only when at least one location permission check returns 0.
                if (T0.d_2.i(navigationActivity, "android.permission.ACCESS_FINE_LOCATION") == 0 || T0.d_2.i(navigationActivity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    map.R();
                }
                StationSelectListener stationSelectListener = new StationSelectListener(navigationActivity);
                P0.a_2 mapDelegate = (T0.f_2) map.b;
                try {
                    S0.i listenerStub = new S0.i(stationSelectListener);
                    Parcel parcel = mapDelegate.c();
                    Q0.g_2.d(parcel, listenerStub);
                    mapDelegate.d(parcel, 96);
                } catch (RemoteException e) {
                    throw new H0.b_2(e);
                }
                map.S(new ZoomRefreshCallback(navigationActivity));
                map.T(new StationSelectListener(navigationActivity));
                navigationActivity.drawRouteOnMap();
                navigationActivity.updateHazardMarkers();
                RoutePlan plan = navigationActivity.plan;
                // A missing plan ends setup here with an exception, before any camera placement or
                // the mapReady call.
                if (plan == null) {
                    Intrinsics.g("plan");
                    throw null;
                }
                // Field a is used as latitude and b as longitude.
                b2.b_2 coordinate = (b2.b_2) c2.f_2.R(plan.geometry);
                LatLng latLng = new LatLng(((Number) coordinate.a).doubleValue(), ((Number) coordinate.b).doubleValue());
                float bearing = navigationActivity.bearingAtSegment(0);
                // The camera starts at zoom 17 with a 55° tilt, turned to the bearing of segment
                // 0.
                map.I(S0.f_2.E(new CameraPosition(latLng, 17.0f, 55.0f, bearing)));
                // These are 150, 56 and 170 dp in pixels, e.g. 450, 168 and 510 at density 3.0.
                map.W((int) (150 * navigationActivity.getResources().getDisplayMetrics().density), (int) (56 * navigationActivity.getResources().getDisplayMetrics().density), (int) (170 * navigationActivity.getResources().getDisplayMetrics().density));
                // This is called last, after the route, hazards and camera are in place.
                NavLand.mapReady();
                return;
        }
    }
}
