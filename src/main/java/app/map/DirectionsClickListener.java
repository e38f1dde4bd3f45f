/*
 * Builds a driving-directions URL from the origin, the destination and every stop of the chosen
 * route. It then fires a VIEW intent for that URL from the route fragment.
 */
package app.map;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.charge.Place;
import app.charge.RoutePlan;
import app.charge.RouteStop;
import app.format.TextFormatter;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class DirectionsClickListener implements View.OnClickListener {
    public final Place destination;
    public final RouteFragment host;
    public final Pair<Double, Double> origin;
    public final RoutePlan route;

    public DirectionsClickListener(RouteFragment routeFragment, Pair<Double, Double> coordinate, Place place, RoutePlan routePlan) {
        this.host = routeFragment;
        this.origin = coordinate;
        this.destination = place;
        this.route = routePlan;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RouteFragment routeFragment = host;
        // Each stop becomes "lat,lon", and the stops are joined by '|'; two stops give, for
        // example, "37.9,23.7|38.2,21.7". A limit of -1 means no truncation, so the "..." marker
        // is never added.
        String waypoints = CollectionsKt.joinToString(route.stops, "|", "", "", -1, "...",
                stop -> ((RouteStop) stop).lat + "," + ((RouteStop) stop).lon);
        Pair<Double, Double> coordinate = origin;
        Place place = destination;
        double destLat = place.lat;
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.google.com/maps/dir/?api=1&origin=");
        sb.append(coordinate.getFirst());
        sb.append(',');
        sb.append(coordinate.getSecond());
        sb.append("&destination=");
        sb.append(destLat);
        sb.append(',');
        sb.append(place.lon);
        sb.append("&travelmode=driving");
        // With no stops the waypoints parameter is left out entirely. Otherwise the whole joined
        // list is URL-encoded, so its '|' and ',' characters travel as a single query value.
        String waypointsParam = (waypoints.length() > 0 ? TextFormatter.concat("&waypoints=", Uri.encode(waypoints)) : "");
        String uriString = sb.toString() + waypointsParam;
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        routeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uriString)));
    }
}
