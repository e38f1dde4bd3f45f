/*
 * Sorts Station objects using one of four orderings, chosen by the mode given at construction.
 * Every mode sorts ascending through ComparisonsKt.compareValues, and the power mode swaps its
 * arguments to get descending order.
 */
package app.charge;

import app.station.Price;
import app.station.Station;
import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.comparisons.ComparisonsKt;

// Mode 0: DC first, then AC, 1: by the normalized name, 2: by price per kWh, otherwise descending by power.
public final class StationComparator implements Comparator {
    public final int mode;

    public StationComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Price secondPrice;
        Price firstPrice;
        switch (this.mode) {
            case 0:
                Station station = (Station) obj;
                // checkNotNullParameter throws if either station is null.
                Intrinsics.checkNotNullParameter(station, "station");
                // Rank 0 offers DC, 1 offers only AC, 2 neither; a station with both ranks 0.
                int rank2 = 2;
                Integer rank = station.dc ? 0 : station.ac ? 1 : 2;
                Station station2 = (Station) obj2;
                Intrinsics.checkNotNullParameter(station2, "station");
                if (station2.dc) {
                    rank2 = 0;
                } else if (station2.ac) {
                    rank2 = 1;
                }
                return ComparisonsKt.compareValues(rank, rank2);
            case 1:
                Station station3 = (Station) obj;
                // Compares the names in natural string order after each passes through
                // TextNormalizer.normalizeText.
                return ComparisonsKt.compareValues(TextNormalizer.normalizeText(station3.name), TextNormalizer.normalizeText(((Station) obj2).name));
            case 2:
                Station station4 = (Station) obj;
                // Double.MAX_VALUE marks a station with no usable price: no price at all, a unit
                // other than "kWh", or a null min. Such stations sort after every priced one. For
                // example, 0.45 per kWh against a per-minute price gives 0.45 < MAX_VALUE, so the
                // kWh station comes first.
                Double minPrice = Double.MAX_VALUE;
                if ((firstPrice = station4.price) != null && Intrinsics.areEqual(firstPrice.unit, "kWh")) {
                    Double value = firstPrice.min;
                    if (value != null) {
                        minPrice = value;
                    }
                }
                Station station5 = (Station) obj2;
                Double minPrice2 = Double.MAX_VALUE;
                if ((secondPrice = station5.price) != null && Intrinsics.areEqual(secondPrice.unit, "kWh")) {
                    Double value2 = secondPrice.min;
                    if (value2 != null) {
                        minPrice2 = value2;
                    }
                }
                return ComparisonsKt.compareValues(minPrice, minPrice2);
            default:
                // obj2's power is the first argument, which reverses the order. If obj is a 50 kW
                // station and obj2 a 150 kW one, compareValues(150.0, 50.0) is positive, so the
                // 150 kW station sorts first. A null power counts as 0.0 and sorts last.
                Double power = ((Station) obj2).powerMaxKw;
                Double power2 = power == null ? Double.valueOf(0.0) : power;
                Double power3 = ((Station) obj).powerMaxKw;
                return ComparisonsKt.compareValues(power2, power3 == null ? Double.valueOf(0.0) : power3);
        }
    }
}
