/*
 * Comparator whose mode picks what it sorts: mode 0 takes Stations, mode 1 takes Pairs of a
 * Station and a number, and any other mode takes Map entries whose values are Lists.
 */
package app.map;

import app.station.Station;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class StationComparator implements Comparator {
    public final int mode;

    public StationComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int result;
        switch (this.mode) {
            case 0:
                // Arguments are read right before left, so a station that is available (dynamic
                // data with at least one free point) sorts ahead of one that is not.
                Station station = (Station) right;
                Boolean secondAvailable = Boolean.valueOf(station.hasDynamic && station.availablePoints > 0);
                Station station2 = (Station) left;
                return ComparisonsKt.compareValues(secondAvailable, Boolean.valueOf(station2.hasDynamic && station2.availablePoints > 0));
            case 1:
                // pair value minus a power bonus (max power capped at 150, divided by 30)
                Pair first = (Pair) left;
                Station firstStation = (Station) first.getFirst();
                double firstValue = ((Number) first.getSecond()).doubleValue();
                Double firstPower = firstStation.powerMaxKw;
                // Example: a value of 10 with 120 kW gives 10 - 4 = 6; 300 kW is capped to 150 and
                // gives 10 - 5 = 5; no power gives 10. Lower scores sort first.
                double firstScore = firstValue - (Math.min(150.0d, firstPower != null ? firstPower.doubleValue() : 0.0d) / 30.0d);
                Pair second = (Pair) right;
                Station secondStation = (Station) second.getFirst();
                double secondValue = ((Number) second.getSecond()).doubleValue();
                Double secondPower = secondStation.powerMaxKw;
                result = ComparisonsKt.compareValues(Double.valueOf(firstScore), Double.valueOf(secondValue - (Math.min(150.0d, secondPower != null ? secondPower.doubleValue() : 0.0d) / 30.0d)));
                break;
            default:
                // Sizes are compared right before left, so an entry with 5 items sorts ahead of
                // one with 3.
                result = ComparisonsKt.compareValues(Integer.valueOf(((List) ((Map.Entry) right).getValue()).size()), Integer.valueOf(((List) ((Map.Entry) left).getValue()).size()));
                break;
        }
        return result;
    }
}
