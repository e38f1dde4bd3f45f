/*
 * Records one alert as an immutable value: its kind, a position, an optional speed limit, an index
 * and an alongKm distance, with value equality over all six fields.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class RoadAlert {
    public final String kind;
    public final double lat;
    public final double lon;
    /**
     * May be null; equals compares it with Intrinsics.areEqual and hashCode adds 0 for it.
     */
    public final Integer maxspeed;
    public final int index;
    public final double alongKm;

    public RoadAlert(String kind, double lat, double lon, Integer maxspeed, int index, double alongKm) {
        this.kind = kind;
        this.lat = lat;
        this.lon = lon;
        this.maxspeed = maxspeed;
        this.index = index;
        this.alongKm = alongKm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof RoadAlert)) {
                return false;
            }
            RoadAlert roadAlert = (RoadAlert) obj;
            // The three doubles use Double.compare, so NaN values match each other and 0.0 differs
            // from -0.0.
            if (!Intrinsics.areEqual(this.kind, roadAlert.kind) || Double.compare(this.lat, roadAlert.lat) != 0 || Double.compare(this.lon, roadAlert.lon) != 0 || !Intrinsics.areEqual(this.maxspeed, roadAlert.maxspeed) || this.index != roadAlert.index || Double.compare(this.alongKm, roadAlert.alongKm) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // kind.hashCode() is called directly, so kind must be non-null. lat and lon then fold in
        // through TextFormatter.hashDouble with a factor of 31.
        int hash = TextFormatter.hashDouble(this.lon, TextFormatter.hashDouble(this.lat, this.kind.hashCode() * 31, 31), 31);
        Integer speed = this.maxspeed;
        return Double.hashCode(this.alongKm) + TextFormatter.hashInt(this.index, (hash + (speed == null ? 0 : speed.hashCode())) * 31, 31);
    }

    @Override
    public final String toString() {
        return "RoadAlert(kind=" + this.kind + ", lat=" + this.lat + ", lon=" + this.lon + ", maxspeed=" + this.maxspeed + ", index=" + this.index + ", alongKm=" + this.alongKm + ")";
    }
}
