/*
 * Immutable value holding a map position and the number of points grouped there, compared by value
 * over all three fields.
 */
package app.map;

import app.format.TextFormatter;

public final class ClusterPoint {

    public final double latitude;
    public final double longitude;
    public final int count;

    public ClusterPoint(double latitude, double longitude, int count) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClusterPoint)) {
            return false;
        }
        ClusterPoint clusterPoint = (ClusterPoint) obj;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches how Double.hashCode treats those values.
        if (Double.compare(this.latitude, clusterPoint.latitude) != 0) {
            return false;
        }
        if (Double.compare(this.longitude, clusterPoint.longitude) != 0) {
            return false;
        }
        return this.count == clusterPoint.count;
    }

    @Override
    public final int hashCode() {
        int hashCode = Double.hashCode(this.latitude) * 31;
        return Integer.hashCode(this.count) + TextFormatter.hashDouble(this.longitude, hashCode, 31);
    }

    @Override
    public final String toString() {
        double latitude = this.latitude;
        double longitude = this.longitude;
        int count = this.count;
        // For example, latitude 37.9, longitude 23.7 and count 4 print as "ClusterPoint(lat=37.9,
        // lon=23.7, count=4)".
        return "ClusterPoint(lat=" + latitude + ", lon=" + longitude + ", count=" + count + ")";
    }

}
