/*
 * Shows stations on a Google Maps MapView and forwards the fragment's create, start, resume,
 * pause, stop, low-memory, save and destroy steps to that view. onViewCreated first checks Play
 * services, then builds the marker and sheet helpers, requests the map asynchronously and posts
 * retryRunnable with a 12 s delay. While the fragment is started it is registered with the shared
 * station repository, and each update posts a redraw to the view. markGoogleMapFailed records a
 * failure flag and asks the main activity to remove its map fragments.
 */
package app.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterManager;

import app.format.StationFormatter;
import gr.evveren.fortisi.ui.MainActivity;
import app.maps.AppState;
import app.station.Listener;
import app.station.Station;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Arrays;
import java.util.Locale;

public final class MapFragment extends Fragment implements Listener {
    public MapView mapView;
    public GoogleMap googleMap;
    public ClusterManager<StationMarker> clusterManager;
    public PlaceSheet placeSheet;
    public MarkerIconFactory iconFactory;
    public TextView statusLabel;
    public ProgressBar progressBar;
    public boolean mapLoaded;
    /**
     * The field is volatile, so buildMarkerIcon reads the latest written zoom from any thread. At
     * zoom 13 or more, icons carry a power label.
     */
    public volatile float zoomLevel;
    public int displayMode = -1;
    public final MapRunnable retryRunnable = new MapRunnable(this, 0);
    /**
     * registerForActivityResult must be called before the fragment reaches STARTED, and creating
     * the launcher in a field initialiser meets that.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MapCallback(this));

    @Override public final void onDestroyView() {
        View view = getView();
        // The pending retryRunnable is removed first so it cannot run after the map is destroyed.
        // All map references are then cleared so none outlives the view.
        if (view != null) view.removeCallbacks(retryRunnable);
        MapView mv = mapView;
        if (mv != null) mv.onDestroy();
        mapView = null;
        googleMap = null;
        clusterManager = null;
        placeSheet = null;
        super.onDestroyView();
    }

    @Override public final void onPause() { if (mapView != null) mapView.onPause(); super.onPause(); }

    @Override public final void onResume() { super.onResume(); if (mapView != null) mapView.onResume(); }

    @Override public final void onSaveInstanceState(Bundle bundle) {
        MapView mv = mapView;
        // The map's own state goes into a nested Bundle under "map", which onViewCreated hands
        // back to MapView.onCreate.
        if (mv != null) { Bundle mapBundle = new Bundle(); mv.onSaveInstanceState(mapBundle); bundle.putBundle("map", mapBundle); }
    }

    @Override public final void onStart() {
        super.onStart();
        MapView mv = mapView;
        if (mv != null) {
            mv.onStart();
        }
        // This registration pairs with the removal in onStop, so repository updates reach the
        // fragment only between onStart and onStop.
        AppState.repository().addListener(this);
    }

    @Override public final void onStop() {
        AppState.repository().listeners.remove(this);
        MapView mv = mapView;
        if (mv != null) mv.onStop();
        super.onStop();
    }

    @Override public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Without usable Play services the map cannot be shown.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) != ConnectionResult.SUCCESS) {
            view.post(new MapRunnable(this, 1));
            return;
        }

        iconFactory = new MarkerIconFactory(requireContext());
        placeSheet = new PlaceSheet(this, view, new NoOpAction());
        statusLabel = view.findViewById(2131296604);
        progressBar = view.findViewById(2131296606);
        view.findViewById(2131296601).setVisibility(View.GONE);
        ((FloatingActionButton)view.findViewById(2131296527)).setOnClickListener(new LocateClickListener(this, 0));
        ((FloatingActionButton)view.findViewById(2131296526)).setOnClickListener(new LocateClickListener(this, 1));
        MapView map = view.findViewById(2131296551);
        // MapView.onCreate has to run before getMapAsync. It receives the nested bundle saved
        // under "map", or null on first creation.
        map.onCreate(bundle != null ? bundle.getBundle("map") : null);
        map.getMapAsync(new MapReadyCallback(0, this));
        mapView = map;
        // This delayed post is cancelled in onDestroyView if it has not run by then.
        view.postDelayed(retryRunnable, 12000L);
    }

    /**
     * Returns without effect unless a GoogleMap exists and fine or coarse location is granted. The
     * BooleanRef shared with MyLocationListener starts as !centerOnly. With centerOnly and a known
     * repository location, the camera jumps there at zoom 13 and the flag is set to true.
     */
    public final void centerOnLocation(boolean centerOnly) {
        GoogleMap gmap = googleMap;
        if (gmap == null) return;
        Context ctx = requireContext();
        boolean fine = (ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        if (fine || (ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
            gmap.setMyLocationEnabled(true);
            Ref.BooleanRef state = new Ref.BooleanRef();
            state.element = !centerOnly;
            MyLocationListener listener = new MyLocationListener(this, state, gmap, 0);
            gmap.setOnMyLocationChangeListener(listener);
            if (centerOnly) {
                Pair loc = AppState.repository().location;
                if (loc != null) { state.element = true; gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((Number)loc.getFirst()).doubleValue(), ((Number)loc.getSecond()).doubleValue()), 13.0f)); }
            }
        }
    }

    public final void markGoogleMapFailed() {
        // Skipped when the fragment is not added, because requireContext would throw. The failure
        // flag is saved before the activity removes its map fragments, and if tab 2131296674 is
        // still selected it is shown again.
        if (!isAdded()) return;
        requireContext().getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("google_map_failed", true).apply();
        FragmentActivity activity = getActivity();
        MapFallbackHost host = (activity instanceof MapFallbackHost) ? (MapFallbackHost)activity : null;
        if (host != null) {
            MainActivity ma = (MainActivity) host;
            if (!ma.isFinishing()) {
                ma.removeMapFragments();
                Toast.makeText(ma, 2131886418, Toast.LENGTH_LONG).show();
                if (ma.selectedNavId == 2131296674) ma.showTab(2131296674);
            }
        }
    }

    public final Bitmap buildMarkerIcon(Station station) {
        MarkerIconFactory factory = iconFactory;
        Intrinsics.checkNotNull(factory);
        Context context = requireContext();
        int color = StationFormatter.statusColor(context, station, AppState.repository().isStale());
        // status is TRUE for DC, FALSE for AC only and null for neither; a station with both DC
        // and AC counts as DC.
        Boolean status = station.dc ? Boolean.TRUE : (station.ac ? Boolean.FALSE : null);
        String maxPowerLabel = null;
        // The label needs zoom 13 or more and a positive maximum power. At 10 kW and up the value
        // is truncated to an int, so 150.7 gives "150 kW"; below that one decimal is kept, so 7.4
        // gives "7.4 kW". Locale.US keeps the decimal separator a dot.
        if (zoomLevel >= 13.0f) {
            Number power = station.powerMaxKw;
            if (power != null) {
                if ((power.doubleValue() > 0.0)) {
                    if (power != null) {
                        double kw = power.doubleValue();
                        maxPowerLabel = (kw >= 10.0) ? (int) kw + " kW" : String.format(Locale.US, "%.1f kW", Arrays.copyOf(new Object[]{Double.valueOf(kw)}, 1));
                    }
                }
            }
        }
        return factory.createLabelMarker(color, status, maxPowerLabel);
    }

    /**
     * Posting moves the redraw onto the main thread, whichever thread calls onUpdated. When there
     * is no view, the update is dropped.
     */
    public final void refreshView() { View v = getView(); if (v != null) v.post(new MapRunnable(this, 2)); }

    @Override public final void onUpdated() { refreshView(); }

    @Override public final void onLowMemory() { super.onLowMemory(); if (mapView != null) mapView.onLowMemory(); }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(2131492916, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }
}
