package app.ui;

import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import app.map.ClusterPoint;
import app.map.StationMarker;
import app.map.StationsMapFragment;
import gr.evveren.fortisi.R;

/**
 * Map action by kind. Kind 2: a cluster tap on the Google stations map (target: GoogleMap) zooms
 * in on it. Kind 3: the location permission result of the osmdroid map (target:
 * StationsMapFragment). Kind 4: a cluster-marker tap on the osmdroid map (target: MapView) zooms
 * in on it.
 */
public final class ActionListener implements ActivityResultCallback<Boolean>, Marker.OnMarkerClickListener,
        ClusterManager.OnClusterClickListener<StationMarker> {
    public final int kind;
    public final Object target;

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 2: two zoom levels closer, centred on the cluster. */
    @Override
    public final boolean onClusterClick(Cluster<StationMarker> cluster) {
        GoogleMap map = (GoogleMap) this.target;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 2.0f));
        return true;
    }

    /** Kind 3: granted starts locating; denied says so and shows the locate button as disabled. */
    @Override
    public final void onActivityResult(Boolean granted) {
        StationsMapFragment fragment = (StationsMapFragment) this.target;
        fragment.updateLocateButton();
        if (Boolean.TRUE.equals(granted)) {
            fragment.startLocating();
        } else if (fragment.isAdded()) {
            Toast.makeText(fragment.requireContext(), R.string.permission_location_denied, Toast.LENGTH_LONG).show();
        }
    }

    /** Kind 4: two zoom levels closer, centred on the cluster marker's ClusterPoint. */
    @Override
    public final boolean onMarkerClick(Marker marker, MapView mapView) {
        Object related = marker.getRelatedObject();
        if (related instanceof ClusterPoint) {
            ClusterPoint point = (ClusterPoint) related;
            MapView map = (MapView) this.target;
            map.getController().animateTo(new GeoPoint(point.latitude, point.longitude), map.getZoomLevelDouble() + 2.0, null);
        }
        return true;
    }
}
