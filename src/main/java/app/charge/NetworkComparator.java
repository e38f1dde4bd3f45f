package app.charge;

import app.station.Station;
import b2.Pair;
import java.util.Comparator;

// Mode 0 compares by L0.a_2.c, otherwise by distance from the origin.
public final class NetworkComparator implements Comparator {
    public final int mode;
    /**
     * May be null. Its first and second must be Numbers; they are passed ahead of a station's lat
     * and lon.
     */
    public final Pair origin;

    public NetworkComparator(Pair pair, int i) {
        this.mode = i;
        this.origin = pair;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Pair pair = this.origin;
        switch (this.mode) {
            case 0:
                Station station = (Station) obj;
                return N0.f_2.o(L0.a_2.c(pair, station), L0.a_2.c(pair, (Station) obj2));
            default:
                // Without an origin every station gets distance 0.0, whatever its position.
                return N0.f_2.o(pair != null ? Double.valueOf(L0.a_2.u(((Number) pair.first).doubleValue(), ((Number) pair.second).doubleValue(), ((Station) obj).lat, ((Station) obj).lon)) : Double.valueOf(0.0d), pair != null ? Double.valueOf(L0.a_2.u(((Number) pair.first).doubleValue(), ((Number) pair.second).doubleValue(), ((Station) obj2).lat, ((Station) obj2).lon)) : Double.valueOf(0.0d));
        }
    }
}
