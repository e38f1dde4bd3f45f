package app.map;

import com.google.android.gms.maps.model.LatLng;

import checks.NullChecks;
import app.station.Station;

public final class StationMarker {
    public final LatLng position;
    public final Station station;

    public StationMarker(Station station) {
        NullChecks.checkParameter(station, "station");
        this.station = station;
        this.position = new LatLng(station.lat, station.lon);
    }

    /**
     * Fully opaque for DC stations and fully transparent for all others.
     */
    public final Float getAlpha() {
        return this.station.dc ? Float.valueOf(1.0F) : Float.valueOf(0.0F);
    }
}
