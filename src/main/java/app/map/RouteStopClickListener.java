/*
 * Opens the station detail screen for one route stop and passes the stop's id as the "station_id"
 * extra. The intent is built with the stored context and started through the route fragment.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import gr.evveren.fortisi.ui.StationDetailActivity;
import app.charge.RouteStop;

public final class RouteStopClickListener implements View.OnClickListener {
    public final Context context;
    public final RouteFragment host;
    public final RouteStop stop;

    public RouteStopClickListener(RouteFragment routeFragment, Context context, RouteStop routeStop) {
        this.host = routeFragment;
        this.context = context;
        this.stop = routeStop;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(context, StationDetailActivity.class).putExtra("station_id", stop.id);
        host.startActivity(intent);
    }
}
