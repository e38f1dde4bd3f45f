/*
 * Holds a named location with a detail string, a latitude and a longitude as an immutable value.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Place {
    public final String name;
    public final String detail;
    public final double lat;
    public final double lon;

    public Place(String name, String detail, double lat, double lon) {
        this.name = name;
        this.detail = detail;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Place)) {
                return false;
            }
            Place place = (Place) obj;
            // The coordinates use Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
            if (!Intrinsics.areEqual(this.name, place.name) || !Intrinsics.areEqual(this.detail, place.detail) || Double.compare(this.lat, place.lat) != 0 || Double.compare(this.lon, place.lon) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // name.hashCode() is called directly, so name must be non-null here; detail goes through
        // TextFormatter.hashString, and lon is added last without a further multiply.
        return Double.hashCode(this.lon) + TextFormatter.hashDouble(this.lat, TextFormatter.hashString(this.name.hashCode() * 31, 31, this.detail), 31);
    }

    @Override
    public final String toString() {
        return "Place(name=" + this.name + ", detail=" + this.detail + ", lat=" + this.lat + ", lon=" + this.lon + ")";
    }
}
