/*
 * Draws the route screen's map once the GoogleMap is ready. It applies map preferences and zoom
 * controls, draws each unselected alternative as a thin clickable line tagged with its index, and
 * draws the selected route on top as a thicker line. Tapping an alternative makes it the
 * fragment's selected index and rebuilds the results. Markers then mark the origin, each numbered
 * stop and the destination, and a MyLocationListener is set as the map-loaded callback.
 */
package app.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.maps.AppState;
import app.charge.Place;
import app.charge.RoutePlan;
import app.charge.RouteStop;
import app.station.Station;
import app.format.StationFormatter;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RouteMapCallback implements OnMapReadyCallback {
    public final Context context;
    public final Place destination;
    public final RouteFragment host;
    public final Pair<Double, Double> origin;
    public final RoutePlan route;

    public RouteMapCallback(RouteFragment routeFragment, Context context, RoutePlan routePlan, Pair<Double, Double> origin, Place destination) {
        this.host = routeFragment;
        this.context = context;
        this.route = routePlan;
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        RouteFragment routeFragment = this.host;
        // The map can become ready after the fragment has been detached. Drawing is skipped in
        // that case, because getString would throw.
        if (!routeFragment.isAdded()) return;
        Context ctx = this.context;
        MapSettings.applyMapPrefs(ctx, map);
        map.getUiSettings().setZoomControlsEnabled(true);

        // Draw the alternative routes, each tagged with its index.
        Iterator it = routeFragment.getRoutes().iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // This check fails only if the counter wraps negative after more than
            // Integer.MAX_VALUE routes.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            RoutePlan alternative = (RoutePlan) next;
            // The selected index is skipped in this loop; the selected line is drawn afterwards
            // from this.route.
            if (index != routeFragment.selectedIndex) {
                PolylineOptions options = new PolylineOptions();
                List list = alternative.geometry;
                ArrayList latLngs = new ArrayList<>(list.size());
                for (Pair<Double, Double> point : (List<Pair<Double, Double>>) list) {
                    latLngs.add(RouteFragment.toLatLng(point));
                }
                options.addAll(latLngs);
                options.color(ctx.getColor(2131100591));
                // Widths are dp converted to pixels: 5 dp for alternatives and 7 dp for the
                // selected line, so density 3 gives 15 px and 21 px. zIndex 1 against 2 keeps the
                // selected line above the alternatives.
                options.width((int)(5 * ctx.getResources().getDisplayMetrics().density));
                options.clickable(true);
                options.zIndex(1.0f);
                Polyline line = map.addPolyline(options);
                // The click listener reads this Integer tag back. The selected line has no tag and
                // is not made clickable, so tapping it leaves the selection as it is.
                Integer tag = index;
                line.setTag(tag);
            }
            index = nextIndex;
        }

        // Draw the selected route on top.
        PolylineOptions selectedOptions = new PolylineOptions();
        RoutePlan plan = this.route;
        List geometry = plan.geometry;
        ArrayList routePoints = new ArrayList<>(geometry.size());
        for (Pair<Double, Double> point : (List<Pair<Double, Double>>) geometry) {
            routePoints.add(RouteFragment.toLatLng(point));
        }
        selectedOptions.addAll(routePoints);
        selectedOptions.color(ctx.getColor(2131100590));
        selectedOptions.width((int)(7 * ctx.getResources().getDisplayMetrics().density));
        selectedOptions.zIndex(2.0f);
        map.addPolyline(selectedOptions);
        // Only an Integer tag selects a route: it becomes the selected index and the results are
        // rebuilt with the new choice.
        map.setOnPolylineClickListener(polyline -> {
            if (polyline.getTag() instanceof Integer) {
                routeFragment.selectedIndex = (Integer) polyline.getTag();
                routeFragment.renderResults();
            }
        });

        MarkerIconFactory markerIconFactory = new MarkerIconFactory(ctx);
        Pair<Double, Double> start = this.origin;
        double startLat = start.getFirst().doubleValue();
        double startLon = start.getSecond().doubleValue();
        int startColor = Color.parseColor("#455A64");
        String startTitle = routeFragment.getString(2131886692);
        Intrinsics.checkNotNullExpressionValue(startTitle, "getString(...)");
        RouteFragment.addMarker(map, markerIconFactory, startLat, startLon, startColor, startTitle, null, null);

        int stopIndex = 0;
        for (Object stopObj : plan.stops) {
            // Stops are numbered from 1 in route order, so the second stop gets the title "2.
            // <name>" and the short label "2". A stop whose station is not found in the repository
            // gets no subtitle.
            int stopNumber = stopIndex + 1;
            if (stopIndex < 0) { CollectionsKt.throwIndexOverflow(); throw null; }
            RouteStop stop = (RouteStop) stopObj;
            Station station = AppState.repository().findStation(stop.id);
            int stopColor = routeFragment.stopColor(stop);
            String numberedLabel = stopNumber + ". " + stop.name;
            String numericLabel = String.valueOf(stopNumber);
            String subtitle = station != null ? StationFormatter.snippet(ctx, station, AppState.repository().isStale()) : null;
            RouteFragment.addMarker(map, markerIconFactory, stop.lat, stop.lon, stopColor, numberedLabel, numericLabel, subtitle);
            stopIndex = stopNumber;
        }

        Place destination = this.destination;
        double dLat = destination.lat;
        int destinationColor = Color.parseColor("#C62828");
        String dTitle = destination.name;
        RouteFragment.addMarker(map, markerIconFactory, dLat, destination.lon, destinationColor, dTitle, null, null);
        map.setOnMapLoadedCallback(new MyLocationListener(routeFragment, map, ctx));
    }
}
