package app.charge;

import app.station.Price;
import app.station.Station;
import java.util.Comparator;
import n2.Intrinsics;

// Mode 0: by status, 1: by load band of the name, 2: by price per kWh, otherwise descending by power.
public final class StationComparator implements Comparator {
    /**
     * Fixed at construction; any value other than 0, 1 or 2 selects the power ordering.
     */
    public final int mode;

    public StationComparator(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Price price3;
        Price price4;
        switch (this.mode) {
            case 0:
                Station station = (Station) obj;
                Intrinsics.checkNotNullParameter(station, "station");
                // Rank 0 is available, 1 is occupied, 2 is neither; a station flagged both
                // available and occupied ranks 0.
                int rank2 = 2;
                Integer rank = station.available ? 0 : station.occupied ? 1 : 2;
                Station station2 = (Station) obj2;
                Intrinsics.checkNotNullParameter(station2, "station");
                if (station2.available) {
                    rank2 = 0;
                } else if (station2.occupied) {
                    rank2 = 1;
                }
                return N0.f_2.o(rank, rank2);
            case 1:
                Station station3 = (Station) obj;
                n2.k_2 bandKey = LoadBands.key;
                return N0.f_2.o(LoadBands.bandOf(station3.name), LoadBands.bandOf(((Station) obj2).name));
            case 2:
                Station station4 = (Station) obj;
                // A price in any unit other than "kWh", or with no minimum, becomes
                // Double.MAX_VALUE, so it counts as the largest possible price.
                Double minPrice = Double.MAX_VALUE;
                if ((price4 = station4.price) != null && Intrinsics.areEqual(price4.unit, "kWh")) {
                    Double value = price4.min;
                    if (value != null) {
                        minPrice = value;
                    }
                }
                Station station5 = (Station) obj2;
                Double minPrice2 = Double.MAX_VALUE;
                if ((price3 = station5.price) != null && Intrinsics.areEqual(price3.unit, "kWh")) {
                    Double value2 = price3.min;
                    if (value2 != null) {
                        minPrice2 = value2;
                    }
                }
                return N0.f_2.o(minPrice, minPrice2);
            default:
                // obj2 is read first to give the descending order; a missing power counts as 0.0.
                Double power = ((Station) obj2).power;
                Double power2 = power == null ? Double.valueOf(0.0) : power;
                Double power3 = ((Station) obj).power;
                return N0.f_2.o(power2, power3 == null ? Double.valueOf(0.0) : power3);
        }
    }
}
