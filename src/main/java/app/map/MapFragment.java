package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import availability.PlayServicesChecker;
import availability.PlayServicesVersion;
import base.Coordinate;
import binder.RemoteProxy;
import checks.BooleanHolder;
import checks.NullChecks;
import clusters.StationClusters;
import contracts.ResultContract;
import errors.RemoteFailure;
import formatting.StationFormatter;
import fragments.BaseFragment;
import fragments.ResultLauncher;
import gr.evveren.fortisi.ui.MainActivity;
import mapapi.GoogleMapWrapper;
import app.maps.AppState;
import app.maps.MapListenerStub;
import app.maps.MapViewDelegate;
import parcels.ParcelHelper;
import app.stations.GoogleMapDelegateProxy;
import proxies.PermissionCompat;
import screens.BaseActivity;
import app.station.Station;
import station.StationsListener;
import text.TextFormatter;
import wrappers.LifecycleStep;

import java.util.Arrays;
import java.util.Locale;

/**
 * Station map screen. It hears station updates only between onStart and onStop.
 */
public final class MapFragment extends BaseFragment implements StationsListener {
    public MapView mapView;
    public GoogleMapWrapper googleMap;
    public StationClusters clusterManager;
    public PlaceSheet markerRenderer;
    public MarkerIconFactory iconFactory;
    public TextView socLabel;
    public ProgressBar progressBar;
    public boolean mapLoaded;
    public volatile float zoomLevel;
    public int selectedPosition = -1;
    public final MapRunnable retryRunnable = new MapRunnable(this, 0);
    public final ResultLauncher permissionLauncher = registerForResult(new ResultContract(0), new MapCallback(this));

    /**
     * The pending retryRunnable is removed first so it cannot fire after the view is gone. The map
     * view is notified before every map reference is cleared.
     */
    @Override public final void onDestroyView() {
        View view = rootView;
        if (view != null) view.removeCallbacks(retryRunnable);
        MapView mv = mapView;
        if (mv != null) mv.c();
        mapView = null;
        googleMap = null;
        clusterManager = null;
        markerRenderer = null;
        calledSuper = true;
    }

    @Override public final void onPause() { if (mapView != null) mapView.e(); calledSuper = true; }

    @Override public final void onResume() { calledSuper = true; if (mapView != null) mapView.f(); }

    /**
     * The map's own state is nested under "map" and handed back to the map view in onViewCreated.
     */
    @Override public final void onSaveInstanceState(Bundle bundle) {
        MapView mv = mapView;
        if (mv != null) { Bundle mapBundle = new Bundle(); mv.g(mapBundle); bundle.putBundle("map", mapBundle); }
    }

    @Override public final void onStart() {
        calledSuper = true;
        MapView mv = mapView;
        if (mv != null) {
            MapViewDelegate delegate = mv.a;
            delegate.execute(null, new LifecycleStep(delegate, 0));
        }
        // Added here and removed in onStop, so updates arrive only while the fragment is started.
        AppState.repository().addListener(this);
    }

    @Override public final void onStop() {
        AppState.repository().listeners.remove(this);
        MapView mv = mapView;
        if (mv != null) mv.h();
        calledSuper = true;
    }

    @Override public final void onViewCreated(View view, Bundle bundle) {
        NullChecks.checkParameter(view, "view");
        // Without usable Play services the map cannot be shown.
        if (PlayServicesChecker.instance.check(requireContext(), PlayServicesVersion.required) != 0) {
            view.post(new MapRunnable(this, 1));
            return;
        }

        iconFactory = new MarkerIconFactory(requireContext());
        markerRenderer = new PlaceSheet(this, view, new SheetCallback());
        socLabel = view.findViewById(2131296604);
        progressBar = view.findViewById(2131296606);
        view.findViewById(2131296601).setVisibility(8);
        ((FloatingActionButton)view.findViewById(2131296527)).setOnClickListener(new LocateClickListener(this, 0));
        ((FloatingActionButton)view.findViewById(2131296526)).setOnClickListener(new LocateClickListener(this, 1));
        MapView frag = view.findViewById(2131296551);
        frag.b(bundle != null ? bundle.getBundle("map") : null);
        frag.a(new MapReadyHandler(0, this));
        mapView = frag;
        // retryRunnable runs after 12 seconds unless onDestroyView removes it first.
        view.postDelayed(retryRunnable, 12000L);
    }

    /**
     * Does nothing until the map exists or without a location permission. With centerOnly the
     * camera jumps at once to the last known location at zoom 13, if there is one.
     */
    public final void centerOnLocation(boolean centerOnly) {
        GoogleMapWrapper gmap = googleMap;
        if (gmap == null) return;
        Context ctx = requireContext();
        // Either fine or coarse location permission is enough.
        boolean fine = (PermissionCompat.checkPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == 0);
        if (fine || (PermissionCompat.checkPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
            gmap.enableMyLocation();
            BooleanHolder state = new BooleanHolder();
            state.value = !centerOnly;
            MyLocationListener listener = new MyLocationListener(this, state, gmap, 0);
            RemoteProxy proxy = (GoogleMapDelegateProxy) gmap.delegate;
            try {
                MapListenerStub stub = new MapListenerStub(listener);
                Parcel parcel = proxy.obtainData();
                ParcelHelper.writeBinder(parcel, stub);
                // Registers the listener through a raw binder call; a RemoteException is rethrown
                // as an unchecked failure.
                proxy.transact(parcel, 36);
            } catch (RemoteException e) {
                throw new RemoteFailure(e);
            }
            if (centerOnly) {
                Coordinate loc = AppState.repository().location;
                if (loc != null) { state.value = true; gmap.moveCamera(AppState.latLngZoom(new LatLng(((Number)loc.first).doubleValue(), ((Number)loc.second).doubleValue()), 13.0f)); }
            }
        }
    }

    /**
     * No-op once detached. The failure is saved in preferences first, then a host that is not
     * finishing drops its map fragments.
     */
    public final void markGoogleMapFailed() {
        if (!isAttached()) return;
        requireContext().getSharedPreferences("fortisi", 0).edit().putBoolean("google_map_failed", true).apply();
        BaseActivity activity = getHostActivity();
        MapFallbackHost host = (activity instanceof MapFallbackHost) ? (MapFallbackHost)activity : null;
        if (host != null) {
            MainActivity ma = (MainActivity) host;
            if (!ma.isFinishing()) {
                ma.removeMapFragments();
                Toast.makeText(ma, 2131886418, 1).show();
                if (ma.selectedNavId == 2131296674) ma.showTab(2131296674);
            }
        }
    }

    public final Bitmap buildMarkerIcon(Station station) {
        MarkerIconFactory f = iconFactory;
        NullChecks.checkNotNull(f);
        Context context = requireContext();
        int color = StationFormatter.colorFor(context, station, AppState.repository().isStale());
        // Three-way status: TRUE for DC, FALSE for AC only, null when neither.
        Boolean status = station.dc ? Boolean.TRUE : (station.ac ? Boolean.FALSE : null);
        String maxPowerLabel = null;
        // A power label appears only from zoom 13 up and for power above 0. From 10 kW up the
        // value is truncated, e.g. 22.8 gives 22; below that one decimal with a dot is kept, e.g.
        // "7.4 kW".
        if (zoomLevel >= 13.0f) {
            Number np = station.powerMaxKw;
            if (np != null) {
                if ((np.doubleValue() > 0.0)) {
                    if (np != null) {
                        double d = np.doubleValue();
                        maxPowerLabel = (d >= 10.0) ? TextFormatter.formatWithUnit((int)d, " kW") : String.format(Locale.US, "%.1f kW", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
                    }
                }
            }
        }
        return f.createIcon(color, status, maxPowerLabel);
    }

    /**
     * Posted to the view's queue so the refresh runs on the UI thread. Without a root view nothing
     * happens.
     */
    public final void refreshView() { View v = rootView; if (v != null) v.post(new MapRunnable(this, 2)); }

    @Override public final void onUpdated() { refreshView(); }

    @Override public final void onLowMemory() { calledSuper = true; if (mapView != null) mapView.d(); }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        NullChecks.checkParameter(inflater, "inflater");
        View view = inflater.inflate(2131492916, container, false);
        NullChecks.checkResult(view, "inflate(...)");
        return view;
    }
}
