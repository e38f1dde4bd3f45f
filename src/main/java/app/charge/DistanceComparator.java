/*
 * Orders Station objects by their distance from an origin coordinate pair, for use with sorting.
 */
package app.charge;

import app.station.Station;
import kotlin.Pair;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

// Mode 0 compares by GeoUtils.distanceOrNull, otherwise by distance from the origin.
public final class DistanceComparator implements Comparator {
    public final int mode;
    /**
     * Its first and second components are passed as the first two arguments of
     * GeoUtils.haversineKm, next to a station's lat and lon; it may be null.
     */
    public final Pair origin;

    public DistanceComparator(Pair origin, int mode) {
        this.mode = mode;
        this.origin = origin;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Pair pair = this.origin;
        switch (this.mode) {
            case 0:
                Station station = (Station) obj;
                // compareValues ranks null below any value, so stations whose distance is null
                // sort first.
                return ComparisonsKt.compareValues(GeoUtils.distanceOrNull(pair, station), GeoUtils.distanceOrNull(pair, (Station) obj2));
            default:
                // A null origin makes every station measure 0.0 km, so all stations compare equal
                // and a stable sort keeps the input order.
                return ComparisonsKt.compareValues(pair != null ? Double.valueOf(GeoUtils.haversineKm(((Number) pair.getFirst()).doubleValue(), ((Number) pair.getSecond()).doubleValue(), ((Station) obj).lat, ((Station) obj).lon)) : Double.valueOf(0.0d), pair != null ? Double.valueOf(GeoUtils.haversineKm(((Number) pair.getFirst()).doubleValue(), ((Number) pair.getSecond()).doubleValue(), ((Station) obj2).lat, ((Station) obj2).lon)) : Double.valueOf(0.0d));
        }
    }
}
