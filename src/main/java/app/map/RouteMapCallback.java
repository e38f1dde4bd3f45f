package app.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.RemoteException;

import base.Coordinate;
import binder.RemoteProxy;
import callbacks.ActionCallback;
import checks.NullChecks;
import collections.CollectionSizes;
import collections.IndexChecks;
import errors.RemoteFailure;
import formatting.StationFormatter;
import mapapi.GoogleMapWrapper;
import app.maps.AppState;
import app.maps.MapListenerStub;
import mapping.OnMapReady;
import parcels.ParcelHelper;
import parcels.PolylineDelegate;
import parcels.PolylineProxy;
import app.charge.Place;
import app.charge.RoutePlan;
import app.charge.RouteStop;
import app.stations.GoogleMapDelegateProxy;
import proxies.UiSettingsProxy;
import settings.MapUiSettings;
import shapes.Line;
import shapes.LineOptions;
import app.station.Station;
import wrappers.WrappedObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Draws the route map once the map is ready: the other routes, the selected route, then markers
 * for the start, each stop and the destination.
 */
public final class RouteMapCallback implements OnMapReady {
    public final Context context;
    public final Place destination;
    public final RouteFragment host;
    public final Coordinate origin;
    public final RoutePlan route;

    public RouteMapCallback(RouteFragment routeFragment, Context context, RoutePlan routePlan, Coordinate coordinate, Place place) {
        this.host = routeFragment;
        this.context = context;
        this.route = routePlan;
        this.origin = coordinate;
        this.destination = place;
    }

    @Override
    public final void onMapReady(GoogleMapWrapper map) {
        RouteFragment routeFragment = this.host;
        // The fragment may be detached by the time the map is ready. Then nothing is drawn.
        if (!routeFragment.isAttached()) return;
        Context ctx = this.context;
        MapSettings.apply(ctx, map);
        map.uiSettings().applyDefaults();
        MapUiSettings uiSettings = map.uiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) uiSettings.delegate;
            Parcel parcel = settingsProxy.obtainData();
            parcel.writeInt(1);
            // A RemoteException from this raw binder call is rethrown as an unchecked failure.
            settingsProxy.transact(parcel, 1);
        } catch (RemoteException e) {
            throw new RemoteFailure(e);
        }

        // Draw the alternative routes, each tagged with its index.
        Iterator it = routeFragment.routes.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i2 = index + 1;
            // index can only turn negative by wrapping past Integer.MAX_VALUE routes, which is
            // raised as an overflow error.
            if (index < 0) {
                IndexChecks.throwIndexOverflow();
                throw null;
            }
            RoutePlan r = (RoutePlan) next;
            // The selected route is skipped here and drawn later with its own style, so it is
            // never drawn twice.
            if (index != routeFragment.selectedIndex) {
                LineOptions o = new LineOptions();
                ArrayList list = r.geometry;
                ArrayList latLngs = new ArrayList<>(CollectionSizes.sizeOrDefault(list, 10));
                for (Coordinate point : (ArrayList<Coordinate>) list) {
                    latLngs.add(RouteFragment.toLatLng(point));
                }
                o.addPoints(latLngs);
                o.color = ctx.getColor(2131100591);
                // The other routes are 5 dp wide, e.g. 15 px at density 3, and sit below the
                // selected route (zIndex 1 against 2).
                o.width = (int)(5 * ctx.getResources().getDisplayMetrics().density);
                o.clickable = true;
                o.zIndex = 1.0f;
                Line line = map.addPolyline(o);
                // Only these lines are clickable. Each carries its index in routes as a tag, so a
                // click can tell which route was hit.
                Integer tag = index;
                try {
                    PolylineDelegate polylineDelegate = line.delegate;
                    WrappedObject wrapped = new WrappedObject(tag);
                    RemoteProxy polylineProxy = (PolylineProxy) polylineDelegate;
                    Parcel parcel = polylineProxy.obtainData();
                    ParcelHelper.writeBinder(parcel, wrapped);
                    polylineProxy.transact(parcel, 27);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }
            }
            index = i2;
        }

        // Draw the selected route on top.
        LineOptions o2 = new LineOptions();
        // The selected line and the stop markers come from this.route, the plan given to the
        // constructor.
        RoutePlan plan = this.route;
        ArrayList geometry = plan.geometry;
        ArrayList routePoints = new ArrayList<>(CollectionSizes.sizeOrDefault(geometry, 10));
        for (Coordinate point : (ArrayList<Coordinate>) geometry) {
            routePoints.add(RouteFragment.toLatLng(point));
        }
        o2.addPoints(routePoints);
        o2.color = ctx.getColor(2131100590);
        // 7 dp and zIndex 2 keep the selected route wider than the others and drawn on top of
        // them.
        o2.width = (int)(7 * ctx.getResources().getDisplayMetrics().density);
        o2.zIndex = 2.0f;
        map.addPolyline(o2);
        ActionCallback clickCallback = new ActionCallback(5, routeFragment);
        RemoteProxy mapProxy = (GoogleMapDelegateProxy) map.delegate;
        try {
            MapListenerStub stub = new MapListenerStub(clickCallback);
            Parcel parcel = mapProxy.obtainData();
            ParcelHelper.writeBinder(parcel, stub);
            mapProxy.transact(parcel, 87);
        } catch (RemoteException e) {
            throw new RemoteFailure(e);
        }

        MarkerIconFactory markerIconFactory = new MarkerIconFactory(ctx);
        Coordinate start = this.origin;
        double oLat = ((Number) start.first).doubleValue();
        double oLon = ((Number) start.second).doubleValue();
        int startColor = Color.parseColor("#455A64");
        String string = routeFragment.getString(2131886692);
        NullChecks.checkResult(string, "getString(...)");
        RouteFragment.addMarker(map, markerIconFactory, oLat, oLon, startColor, string, null, null);

        // Stops are numbered from 1, e.g. the first reads "1. " plus its name, with "1" as its
        // short label. The subtitle is null when the repository has no station for the stop id.
        int stopIndex = 0;
        for (Object stopObj : plan.stops) {
            int sNum = stopIndex + 1;
            if (stopIndex < 0) { IndexChecks.throwIndexOverflow(); throw null; }
            RouteStop s = (RouteStop) stopObj;
            Station uiStation = AppState.repository().findStation(s.id);
            int stopColor = routeFragment.colorFor(s);
            String numberedLabel = sNum + ". " + s.name;
            String numericLabel = String.valueOf(sNum);
            String subtitle = uiStation != null ? StationFormatter.summary(ctx, uiStation, AppState.repository().isStale()) : null;
            RouteFragment.addMarker(map, markerIconFactory, s.lat, s.lon, stopColor, numberedLabel, numericLabel, subtitle);
            stopIndex = sNum;
        }

        Place place = this.destination;
        double dLat = place.lat;
        int destinationColor = Color.parseColor("#C62828");
        String dTitle = place.name;
        RouteFragment.addMarker(map, markerIconFactory, dLat, place.lon, destinationColor, dTitle, null, null);
        map.setOnMapLoaded(new MyLocationListener(routeFragment, map, ctx));
    }
}
