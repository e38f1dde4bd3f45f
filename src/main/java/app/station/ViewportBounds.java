package app.station;

/** The visible map area as a latitude/longitude box (degrees, bounds included). */
public final class ViewportBounds {
    public final double minLat;
    public final double maxLat;
    public final double minLon;
    public final double maxLon;

    public ViewportBounds(double minLat, double maxLat, double minLon, double maxLon) {
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLon = minLon;
        this.maxLon = maxLon;
    }
}
