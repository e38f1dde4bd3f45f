/*
 * Picks one of two behaviours by mode: mode 0 tests a Station against live availability, and any
 * other mode turns an element into text relative to the target collection.
 */
package app.map;

import app.charge.ChargeSummary;
import app.maps.AppState;
import app.station.Station;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;

public final class FilterPredicate implements Function1 {
    public final int mode;
    public final Object target;

    public FilterPredicate(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Object target = this.target;
        switch (this.mode) {
            case 0:
                Station station = (Station) obj;
                boolean passes = false;
                // A station passes only if it has dynamic data, reports at least one available
                // point, and the repository is not stale; failing any of these gives false.
                if (station.hasDynamic && station.availablePoints > 0) {
                    ((ChargeSummary) target).getClass();
                    if (!AppState.repository().isStale()) {
                        passes = true;
                    }
                }
                return Boolean.valueOf(passes);
            default:
                // The element is compared by identity with the target collection: the element that
                // is the collection itself gives the placeholder text, and any other element, null
                // included, gives String.valueOf.
                return obj == ((AbstractCollection) target) ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
