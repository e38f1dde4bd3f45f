package app.map;

import android.content.Intent;
import android.os.RemoteException;

import androidx.car.app.IStartCarApp;
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;

import app.station.Station;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Two-object callback: starts a car app through {@link IStartCarApp}, or, as a marker click
 * listener, selects the clicked station and moves the map to it.
 */
public final class MarkerClickHandler implements Marker.OnMarkerClickListener, y0.j_2, androidx.car.app.utils.c_2 {
    /**
     * What the two fields hold depends on use. call() expects an IStartCarApp and an Intent.
     * onMarkerClick expects a StationsMapFragment and a MapView. A wrong pair fails at a cast.
     */
    public final Object service;
    public final Object argument;
    public MarkerClickHandler(Object service, Object argument) {
        this.service = service;
        this.argument = argument;
    }
    
    @Override
    public Object call() throws RemoteException {
        int receiverFlag = CarAppNotificationBroadcastReceiver.a;
        ((IStartCarApp)this.service).startCarApp((Intent)this.argument);
        return null;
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
            StationsMapFragment fragment = (StationsMapFragment)this.service;
            fragment.selectedStation = station;
            PlaceSheet mapSetup = fragment.mapSetup;
            // Without a sheet, the station is still selected and the map still moves.
            if (mapSetup != null) {
                mapSetup.showPlace(station);
            }
            ((MapView)this.argument).getController().animateTo(new GeoPoint(station.lat, station.lon));
        }
        // This always returns true, so osmdroid treats every marker click as handled, including
        // clicks on markers without a Station.
        return true;
    }
}
