package app.map;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import base.Coordinate;
import collections.CollectionUtils;
import app.charge.Place;
import app.charge.RoutePlan;
import text.TextFormatter;
import transforms.LabelTransform;

public final class DirectionsClickListener implements View.OnClickListener {
    public final Place destination;
    public final RouteFragment host;
    public final Coordinate origin;
    public final RoutePlan route;

    public DirectionsClickListener(RouteFragment routeFragment, Coordinate coordinate, Place place, RoutePlan routePlan) {
        this.host = routeFragment;
        this.origin = coordinate;
        this.destination = place;
        this.route = routePlan;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RouteFragment routeFragment = host;
        // Stops are joined with "|", the separator the directions URL uses between waypoints.
        String waypoints = CollectionUtils.joinToString(route.stops, "|", null, null, new LabelTransform(3), 30);
        Coordinate coordinate = origin;
        Place place = destination;
        double d = place.lat;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://www.google.com/maps/dir/?api=1&origin=");
        // Doubles are appended with Java's default formatting, which always uses a dot, e.g. 37.98
        // stays "37.98".
        sb2.append(coordinate.first);
        sb2.append(',');
        sb2.append(coordinate.second);
        sb2.append("&destination=");
        sb2.append(d);
        sb2.append(',');
        sb2.append(place.lon);
        sb2.append("&travelmode=driving");
        // With no stops the waypoints parameter is left out. Otherwise the joined list is
        // URL-encoded so "|" and spaces survive.
        String url = (waypoints.length() > 0 ? TextFormatter.concat("&waypoints=", Uri.encode(waypoints)) : "");
        String uriString = sb2.toString() + url;
        routeFragment.startIntent(new Intent("android.intent.action.VIEW", Uri.parse(uriString)));
    }
}
