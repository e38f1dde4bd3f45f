package app.map;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.RemoteException;

import C.a_2;
import n2.Intrinsics;
import P1.i;

/**
 * Cluster renderer that draws stations and clusters with the fragment's own bitmap icons.
 * Groups of 4 or more stations are clustered, and only below zoom level 14.
 */
public final class ClusterRenderer extends i {
    public final MapFragment host;

    public ClusterRenderer(a_2 map, N1.c_2 clusterManager, MapFragment fragment) {
        super(fragment.O(), map, clusterManager);
        this.host = fragment;
        // This is the minimum size h requires before a group is clustered.
        this.k = 4;
    }

    @Override
    public final void d(StationMarker item, U0.i options) {
        Intrinsics.e(item, "item");
        MapFragment fragment = this.host;
        options.d = L0.a_2.o(fragment.buildMarkerIcon(item.station));
        Bitmap builtIcon = fragment.buildMarkerIcon(item.station);
        // 10 dp as a fraction of the icon width, e.g. 30 px over a 60 px icon gives 0.5. A zero
        // width yields Infinity, not an exception.
        options.e = (fragment.m().getDisplayMetrics().density * 10f) / builtIcon.getWidth();
        options.f = 0.5f;
        options.b = item.station.name;
    }

    @Override
    public final void e(N1.a_2 cluster, U0.i options) {
        MapFragment fragment = this.host;
        final MarkerIconFactory iconFactory = fragment.iconFactory;
        Intrinsics.b(iconFactory);
        options.d = L0.a_2.o(iconFactory.createCountMarker(fragment.O().getColor(2131100367), cluster.b()));
        // Cluster icons use 0.5 for both values. Station icons use the 10 dp fraction for the
        // first.
        options.e = 0.5f;
        options.f = 0.5f;
    }

    @Override
    public final void f(StationMarker item, U0.h marker) {
        Intrinsics.e(item, "item");
        MapFragment fragment = this.host;
        marker.c(L0.a_2.o(fragment.buildMarkerIcon(item.station)));
        Bitmap builtIcon = fragment.buildMarkerIcon(item.station);
        // This is the same value computed in d, so an updated marker matches a newly built one.
        float anchorU = (fragment.m().getDisplayMetrics().density * 10f) / builtIcon.getWidth();
        try {
            P0.a_2 markerDelegate = (Q0.a_2) marker.a;
            Parcel parcel = markerDelegate.c();
            parcel.writeFloat(anchorU);
            parcel.writeFloat(0.5f);
            // The arguments go in the order the 10 dp fraction, then 0.5, as in d.
            markerDelegate.d(parcel, 19);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
    }

    @Override
    public final void g(N1.a_2 cluster, U0.h marker) {
        MapFragment fragment = this.host;
        MarkerIconFactory iconFactory = fragment.iconFactory;
        Intrinsics.b(iconFactory);
        marker.c(L0.a_2.o(iconFactory.createCountMarker(fragment.O().getColor(2131100367), cluster.b())));
    }

    @Override
    public final boolean h(N1.a_2 cluster) {
        Intrinsics.e(cluster, "cluster");
        // At zoom 14 or closer nothing clusters, whatever the size. Below 14, three stations stay
        // separate and four cluster.
        return this.host.zoomLevel < 14.0f && cluster.b() >= this.k;
    }
}
