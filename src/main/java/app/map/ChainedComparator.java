package app.map;

import app.car.snapshot.StationOrderComparator;
import app.list.StationListComparator;
import app.station.Station;

import java.util.Comparator;

/**
 * The delegate decides first, and only a tie is broken by a mode-specific key. The delegate and
 * extra must have the types each mode casts to.
 */
public final class ChainedComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;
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
                result = ((StationOrderComparator) comparator).compare(obj, obj2);
                if (result == 0) {
                    Station station = (Station) obj;
                    // Nearer stations order first. An unknown distance counts as 999, so such a
                    // station orders after any known distance below 999.
                    Double distance = HomeFragment.getRepository((HomeFragment) extra).distanceTo(station);
                    if (distance == null) {
                        distance = Double.valueOf(999.0d);
                    }
                    Double otherDistance = S0.f_2.q().distanceTo((Station) obj2);
                    tieBreak = N0.f_2.o(distance, otherDistance != null ? otherDistance : Double.valueOf(999.0d));
                    // result is 0 here, so the sum is simply the tie-break value.
                    return result + tieBreak;
                }
                return result;
            case 1:
                // Modes 1, 2 and every other value run identical code: a tie is broken by
                // comparing L0.a_2.c for each station with the pair held in extra.
                result = ((StationListComparator) comparator).compare(obj, obj2);
                if (result == 0) {
                    Station station2 = (Station) obj;
                    b2.b_2 pair = (b2.b_2) extra;
                    tieBreak = N0.f_2.o(L0.a_2.c(pair, station2), L0.a_2.c(pair, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
            case 2:
                result = ((StationListComparator) comparator).compare(obj, obj2);
                if (result == 0) {
                    Station station3 = (Station) obj;
                    b2.b_2 pair2 = (b2.b_2) extra;
                    tieBreak = N0.f_2.o(L0.a_2.c(pair2, station3), L0.a_2.c(pair2, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
            default:
                result = ((StationListComparator) comparator).compare(obj, obj2);
                if (result == 0) {
                    Station station4 = (Station) obj;
                    b2.b_2 pair3 = (b2.b_2) extra;
                    tieBreak = N0.f_2.o(L0.a_2.c(pair3, station4), L0.a_2.c(pair3, (Station) obj2));
                    result += tieBreak;
                    return result;
                }
                return result;
        }
    }
}
