package app.map;

import android.content.Intent;

import app.station.Station;
import gr.evveren.fortisi.ui.NavigationActivity;
import gr.evveren.fortisi.ui.StationDetailActivity;

public final class StationSelectListener implements S0.b_2 {
    public final NavigationActivity activity;

    public StationSelectListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // S0.b_2
    public void c(U0.h marker) {
        NavigationActivity navigationActivity = this.activity;
        // Only markers with a station in iconCache open the detail screen; any other marker is
        // ignored. The detail screen receives only the station id.
        Station station = (Station) navigationActivity.iconCache.get(marker);
        if (station != null) {
            navigationActivity.startActivity(new Intent(navigationActivity, (Class<?>) StationDetailActivity.class).putExtra("station_id", station.id));
        }
    }
}
