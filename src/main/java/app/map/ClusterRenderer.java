/*
 * Draws the station markers and cluster markers of a MapFragment's Google map, taking
 * single-station icons from the fragment's buildMarkerIcon and cluster icons from its iconFactory.
 * The ClusterManager calls the onBefore…Rendered hooks when it creates a marker and the on…Updated
 * hooks when it reuses one, so the two item paths compute the same icon and anchor.
 * shouldRenderAsCluster reads the fragment's zoomLevel, which MapReadyCallback first sets after
 * the initial camera move. iconFactory must be non-null before any cluster is drawn, or
 * checkNotNull throws.
 */
package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Cluster renderer that draws stations and clusters with the fragment's own bitmap icons.
 * Groups of 4 or more stations are clustered, and only below zoom level 14.
 */
public final class ClusterRenderer extends DefaultClusterRenderer<StationMarker> {
    /**
     * Supplies context, resources, station icons, the count icon factory and the current zoom
     * level to every hook.
     */
    public final MapFragment host;

    public ClusterRenderer(GoogleMap map, ClusterManager<StationMarker> clusterManager, MapFragment fragment) {
        // The fragment must be attached here, since requireContext throws IllegalStateException
        // otherwise.
        super(fragment.requireContext(), map, clusterManager);
        this.host = fragment;
        // This is the minimum size shouldRenderAsCluster requires before a group is clustered.
        setMinClusterSize(4);
    }

    @Override
    protected final void onBeforeClusterItemRendered(StationMarker item, MarkerOptions options) {
        Intrinsics.checkNotNullParameter(item, "item");
        MapFragment fragment = this.host;
        options.icon(BitmapDescriptorFactory.fromBitmap(fragment.buildMarkerIcon(item.station)));
        // The icon is built a second time only to read its pixel width for the anchor below.
        Bitmap builtIcon = fragment.buildMarkerIcon(item.station);
        // The horizontal anchor sits 10 dp in from the icon's left edge, e.g. density 2.0 and a
        // 100 px wide icon give u = 20 / 100 = 0.2, with v centred.
        options.anchor((fragment.getResources().getDisplayMetrics().density * 10f) / builtIcon.getWidth(), 0.5f);
        options.title(item.station.name);
    }

    @Override
    protected final void onBeforeClusterRendered(Cluster<StationMarker> cluster, MarkerOptions options) {
        MapFragment fragment = this.host;
        final MarkerIconFactory iconFactory = fragment.iconFactory;
        Intrinsics.checkNotNull(iconFactory);
        // The count icon gets a colour resource and the number of stations in the cluster as its
        // label, and is anchored at its centre.
        options.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.createCountMarker(fragment.requireContext().getColor(2131100367), cluster.getSize())));
        options.anchor(0.5f, 0.5f);
    }

    @Override
    protected final void onClusterItemUpdated(StationMarker item, Marker marker) {
        Intrinsics.checkNotNullParameter(item, "item");
        MapFragment fragment = this.host;
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(fragment.buildMarkerIcon(item.station)));
        Bitmap builtIcon = fragment.buildMarkerIcon(item.station);
        // This is the same value computed in onBeforeClusterItemRendered, so an updated marker
        // matches a newly built one.
        float anchorU = (fragment.getResources().getDisplayMetrics().density * 10f) / builtIcon.getWidth();
        marker.setAnchor(anchorU, 0.5f);
    }

    @Override
    protected final void onClusterUpdated(Cluster<StationMarker> cluster, Marker marker) {
        MapFragment fragment = this.host;
        MarkerIconFactory iconFactory = fragment.iconFactory;
        Intrinsics.checkNotNull(iconFactory);
        // Only the icon is replaced on reuse; the centred anchor set when the marker was built
        // stays.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.createCountMarker(fragment.requireContext().getColor(2131100367), cluster.getSize())));
    }

    @Override
    protected final boolean shouldRenderAsCluster(Cluster<StationMarker> cluster) {
        Intrinsics.checkNotNullParameter(cluster, "cluster");
        // For example, at zoom 13.5 a group of 4 is clustered but a group of 3 is not, and at zoom
        // 14.0 or above no group is clustered whatever its size.
        return this.host.zoomLevel < 14.0f && cluster.getSize() >= getMinClusterSize();
    }
}
