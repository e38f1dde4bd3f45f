/*
 * Presents a Station as a clustering item. The position is fixed from the station's lat and lon at
 * construction, the title is the station name and there is no snippet.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import kotlin.jvm.internal.Intrinsics;
import app.station.Station;

public final class StationMarker implements ClusterItem {
    public final LatLng position;
    public final Station station;

    /**
     * A null station fails at once in the parameter check, before its coordinates are read.
     */
    public StationMarker(Station station) {
        Intrinsics.checkNotNullParameter(station, "station");
        this.station = station;
        this.position = new LatLng(station.lat, station.lon);
    }

    @Override
    public final LatLng getPosition() {
        return this.position;
    }

    @Override
    public final String getTitle() {
        return this.station.name;
    }

    @Override
    public final String getSnippet() {
        return null;
    }

    /**
     * DC stations are drawn above all others (z-index 1 against 0).
     */
    @Override
    public final Float getZIndex() {
        return this.station.dc ? Float.valueOf(1.0F) : Float.valueOf(0.0F);
    }
}
