package app.car.snapshot;

import app.charge.TextNormalizer;
import app.station.Station;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * The last step of each sort order but NAME: the given comparator decides, and stations it ranks
 * equal are ordered by name, so the list order is stable between refreshes.
 */
public final class ThenByNameComparator implements Comparator<Station> {
    public final int mode;
    public final Comparator next;

    public ThenByNameComparator(int mode, Comparator next) {
        this.mode = mode;
        this.next = next;
    }

    @Override
    public int compare(Station a, Station b) {
        int result = next.compare(a, b);
        return result != 0 ? result
                : ComparisonsKt.compareValues(TextNormalizer.normalizeText(a.name), TextNormalizer.normalizeText(b.name));
    }
}
