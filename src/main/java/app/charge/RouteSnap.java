/*
 * Immutable result of snapping a position onto a route: the segment index, the distance along the
 * route, the distance off it and the snapped coordinates. equals and hashCode cover all five
 * fields.
 */
package app.charge;

import app.format.TextFormatter;
/** Nearest point of a route polyline to a position. */
public final class RouteSnap {

    public final int segment;
    public final double alongKm;
    public final double distanceM;
    public final double lat;
    public final double lon;

    /**
     * Argument order differs from field order: segment comes last, after alongKm, distanceM, lat
     * and lon, so positional calls must follow the constructor, not the field list.
     */
    public RouteSnap(double alongKm, double distanceM, double lat, double lon, int segment) {
        this.segment = segment;
        this.alongKm = alongKm;
        this.distanceM = distanceM;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteSnap)) {
            return false;
        }
        RouteSnap other = (RouteSnap) o;
        if (segment != other.segment) {
            return false;
        }
        if (Double.compare(alongKm, other.alongKm) != 0) {
            return false;
        }
        // Doubles are compared with Double.compare, so NaN equals NaN, and 0.0 and -0.0 differ.
        if (Double.compare(distanceM, other.distanceM) != 0) {
            return false;
        }
        if (Double.compare(lat, other.lat) != 0) {
            return false;
        }
        return Double.compare(lon, other.lon) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(segment) * 31;
        result = TextFormatter.hashDouble(alongKm, result, 31);
        result = TextFormatter.hashDouble(distanceM, result, 31);
        result = TextFormatter.hashDouble(lat, result, 31);
        return Double.hashCode(lon) + result;
    }

    @Override
    public final String toString() {
        return "Snap(segment=" + segment + ", alongKm=" + alongKm + ", distanceM=" + distanceM
                + ", lat=" + lat + ", lon=" + lon + ")";
    }
}
