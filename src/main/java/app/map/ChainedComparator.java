/*
 * Orders values by a delegate comparator and, only when the delegate reports a tie, casts both
 * values to Station and adds a distance comparison to the zero result. The mode chosen at
 * construction picks where the distance comes from: mode 0 asks the shared repository from
 * AppState for each station's distance, and every other mode measures each station against the
 * Pair held in extra through GeoUtils. Because the tie-break is added to a zero, the sign returned
 * on a tie comes from the distance comparison alone. Results that are not ties pass through
 * unchanged, and no cast happens for them.
 */
package app.map;

import app.charge.GeoUtils;
import app.maps.AppState;
import app.station.Station;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class ChainedComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;
    /**
     * Read only outside mode 0, where it must be a Pair; mode 0 ignores it.
     */
    public final Object extra;

    public ChainedComparator(Comparator comparator, Object obj, int mode) {
        this.mode = mode;
        this.delegate = comparator;
        this.extra = obj;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int result;
        int tieBreak;
        Object extra = this.extra;
        Comparator comparator = this.delegate;
        switch (this.mode) {
            case 0:
                result = comparator.compare(obj, obj2);
                if (result == 0) {
                    Station station = (Station) obj;
                    Double distance = AppState.repository().distanceTo(station);
                    if (distance == null) {
                        // A station with no known distance is compared as if it were 999.0 away,
                        // so with 5.0 against a missing value the first station sorts first.
                        distance = Double.valueOf(999.0d);
                    }
                    Double otherDistance = AppState.repository().distanceTo((Station) obj2);
                    tieBreak = ComparisonsKt.compareValues(distance, otherDistance != null ? otherDistance : Double.valueOf(999.0d));
                    return result + tieBreak;
                }
                return result;
            case 1:
                // Modes 1, 2 and every other value run identical code: a tie is broken by
                // comparing GeoUtils.distanceOrNull for each station with the pair held in extra.
                result = comparator.compare(obj, obj2);
                if (result == 0) {
                    Station station2 = (Station) obj;
                    Pair pair = (Pair) extra;
                    // Unlike mode 0, there is no substitute value here: Kotlin's compareValues
                    // orders a null distance before any number.
                    tieBreak = ComparisonsKt.compareValues(GeoUtils.distanceOrNull(pair, station2), GeoUtils.distanceOrNull(pair, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
            case 2:
                result = comparator.compare(obj, obj2);
                if (result == 0) {
                    Station station3 = (Station) obj;
                    Pair pair2 = (Pair) extra;
                    tieBreak = ComparisonsKt.compareValues(GeoUtils.distanceOrNull(pair2, station3), GeoUtils.distanceOrNull(pair2, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
            default:
                result = comparator.compare(obj, obj2);
                if (result == 0) {
                    Station station4 = (Station) obj;
                    Pair pair3 = (Pair) extra;
                    tieBreak = ComparisonsKt.compareValues(GeoUtils.distanceOrNull(pair3, station4), GeoUtils.distanceOrNull(pair3, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
        }
    }
}
