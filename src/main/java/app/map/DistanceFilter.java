package app.map;

public final class DistanceFilter implements m2.l_2 {
    public final double maxDistance;

    public DistanceFilter(double d) {
        this.maxDistance = d;
    }

    @Override
    public final Object j(Object obj) {
        b2.b_2 pair = (b2.b_2) obj;
        n2.g_2.e(pair, "it");
        // A distance exactly equal to the limit still passes.
        return Boolean.valueOf(((Number) pair.b).doubleValue() <= this.maxDistance);
    }
}
