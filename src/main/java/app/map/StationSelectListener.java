package app.map;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.station.Station;
import gr.evveren.fortisi.ui.NavigationActivity;
import gr.evveren.fortisi.ui.StationDetailActivity;

public final class StationSelectListener implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveStartedListener {
    public final NavigationActivity activity;

    public StationSelectListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        NavigationActivity navigationActivity = this.activity;
        // Only markers with a station in markerStations open the detail screen; any other marker is
        // ignored. The detail screen receives only the station id.
        Station station = navigationActivity.markerStations.get(marker);
        if (station != null) {
            navigationActivity.startActivity(new Intent(navigationActivity, StationDetailActivity.class).putExtra("station_id", station.id));
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        NavigationActivity navigationActivity = this.activity;
        // Follow mode is left only once, on a user gesture: the flag is cleared and the recenter
        // button is shown. Later gestures while not following change nothing.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && navigationActivity.followCamera) {
            navigationActivity.followCamera = false;
            navigationActivity.recenter.setVisibility(android.view.View.VISIBLE);
        }
    }
}
