package app.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import app.station.Station;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Two-object callback: as a marker click listener, selects the clicked station and moves the map
 * to it, on the osmdroid map or (as a cluster item click listener) on the Google map.
 */
public final class MarkerClickHandler implements Marker.OnMarkerClickListener, ClusterManager.OnClusterItemClickListener<StationMarker> {
    /**
     * What the two fields hold depends on use. onClusterItemClick expects a MapFragment and a
     * GoogleMap. onMarkerClick expects a StationsMapFragment and a MapView. A wrong pair fails at a
     * cast.
     */
    public final Object fragment;
    public final Object map;
    public MarkerClickHandler(Object fragment, Object map) {
        this.fragment = fragment;
        this.map = map;
    }

    /** Google map: shows the station in the place sheet and moves the camera to it. */
    @Override
    public boolean onClusterItemClick(StationMarker item) {
        PlaceSheet sheet = ((MapFragment) this.fragment).placeSheet;
        if (sheet != null) {
            sheet.showPlace(item.station);
        }
        ((GoogleMap) this.map).animateCamera(CameraUpdateFactory.newLatLng(item.getPosition()));
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        Station station;
        Object relatedObject = marker.getRelatedObject();
        // instanceof is also false for null, so markers without a Station change nothing.
        if (relatedObject instanceof Station) {
            station = (Station)relatedObject;
        } else {
            station = null;
        }
        if (station != null) {
            StationsMapFragment fragment = (StationsMapFragment)this.fragment;
            fragment.selectedStation = station;
            PlaceSheet placeSheet = fragment.placeSheet;
            // Without a sheet, the station is still selected and the map still moves.
            if (placeSheet != null) {
                placeSheet.showPlace(station);
            }
            ((MapView)this.map).getController().animateTo(new GeoPoint(station.lat, station.lon));
        }
        // This always returns true, so osmdroid treats every marker click as handled, including
        // clicks on markers without a Station.
        return true;
    }
}
