package app.charge;

import app.station.Station;

import java.util.List;
import java.util.Locale;
import app.format.TextFormatter;
import kotlin.Pair;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Geographic helpers: distance measurement, formatting, and Greek-locale number formatting.
 *
 * All operations are pure (no I/O, no side effects).
 */
public abstract class GeoUtils {

    /**
     * This locale makes %.1f use a comma as the decimal separator, so 2.34 prints as "2,3".
     */
    public static final Locale greekLocale = Locale.forLanguageTag("el-GR");

    /**
     * Great-circle distance between two points in kilometres (Haversine formula).
     *
     * @param lat1  Latitude of first point in degrees.
     * @param lon1  Longitude of first point in degrees.
     * @param lat2  Latitude of second point in degrees.
     * @param lon2  Longitude of second point in degrees.
     * @return Distance in kilometres.
     */
    public static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        // Example: one degree of latitude along a meridian gives 12742 × π / 360 ≈ 111.2 km.
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double halfDLat = (p2 - p1) / 2;
        double halfDLon = Math.toRadians(lon2 - lon1) / 2;
        double a = Math.sin(halfDLat) * Math.sin(halfDLat) +
                Math.cos(p1) * Math.cos(p2) *
                        Math.sin(halfDLon) * Math.sin(halfDLon);
        // 12742 km = Earth's diameter
        return Math.asin(Math.sqrt(RangesKt.coerceIn(a, 0.0, 1.0))) * 12742.0;
    }

    /** Distance in km from origin (lat, lon) to the station, or null without an origin. */
    public static Double distanceOrNull(Pair origin, Station station) {
        return origin == null ? null : haversineKm(((Number) origin.getFirst()).doubleValue(),
                ((Number) origin.getSecond()).doubleValue(), station.lat, station.lon);
    }

    /**
     * Formats a distance in meters as a compact human-readable string (μ / χλμ).
     *
     * Strategy:
     *  - < 50 m  → nearest 5 m:  "25 μ"
     *  - < 1000 m → nearest 10 m: "150 μ"
     *  - < 10 km  → one decimal place: "2,3 χλμ" (Greek locale uses comma)
     *  - ≥ 10 km  → nearest km: "45 χλμ"
     *
     * @param meters  Distance in meters.
     * @return Formatted string (e.g., "15 μ", "2,5 χλμ").
     */
    public static String formatDistance(double meters) {
        // Boundaries go upward: exactly 50 m takes the 10 m branch, 1000 m the one-decimal branch
        // and 10 000 m the whole-km branch.
        if (meters < 50) {
            int nearest = 5;
            int value = MathKt.roundToInt(meters / nearest) * nearest;
            return TextFormatter.concat(value, " μ");
        } else if (meters < 1000) {
            int nearest = 10;
            int value = MathKt.roundToInt(meters / nearest) * nearest;
            return TextFormatter.concat(value, " μ");
        } else if (meters < 10_000) {
            double km = meters / 1000;
            // %.1f rounds, so values just below 10 000 m, such as 9 990 m, print as "10,0 χλμ".
            return String.format(greekLocale, "%.1f χλμ", km);
        } else {
            int km = MathKt.roundToInt(meters / 1000);
            return TextFormatter.concat(km, " χλμ");
        }
    }

    /**
     * Formats a distance ahead (in meters) as a Greek phrase.
     *
     * Strategy (different from formatDistance):
     *  - < 1000 m      → nearest 50 m, at least 50:  "Σε 150 μέτρα"
     *  - 1000–1250 m   → "Σε 1 χιλιόμετρο"
     *  - otherwise     → one decimal, trailing ",0" dropped:   "Σε 2,5 χιλιόμετρα" / "Σε 12 χιλιόμετρα"
     *
     * @param distM  Distance in meters.
     * @return Greek phrase describing the distance.
     */
    public static String formatDistanceAhead(double distM) {
        if (distM < 1000) {
            int value = MathKt.roundToInt(distM / 50) * 50;
            // Math.max ensures the phrase never names fewer than 50 metres.
            value = Math.max(50, value);
            return "Σε " + value + " μέτρα";
        }
        if (distM < 1250) return "Σε 1 χιλιόμετρο"; // singular: just over 1km
        // From 1250 m the value gets one decimal; for example, 1250 m becomes 1.25 km, which
        // formats as "1,3".
        double km = distM / 1000;
        // Round to one decimal place with Greek decimal separator
        String formatted = StringsKt.removeSuffix(String.format(greekLocale, "%.1f", km), ",0");
        return TextFormatter.concat("Σε ", formatted, " χιλιόμετρα");
    }

    /**
     * Finds the closest point on a polyline (a sequence of coordinates) to a reference location,
     * searching within a limited window around a hint index.
     *
     * Only the neighborhood of the hint is searched ({@code back} segments backward,
     * {@code ahead} segments forward).
     *
     * For each segment in the window, the algorithm finds the projection of the reference point
     * onto the segment line, clamps it to [0, 1] to keep it within the segment, and computes
     * the distance. The projection nearest to the reference wins.
     *
     * Map projection: Approximates Earth as a plane using an equirectangular projection anchored
     * at the reference latitude.
     *
     * @param pts     Polyline coordinates as (lat, lon) pairs.
     * @param cum     Cumulative distances in km at each point.
     * @param refLat  Reference latitude.
     * @param refLon  Reference longitude.
     * @param hint    Segment index used as search anchor.
     * @param back    Segments to look backward from hint.
     * @param ahead   Segments to look forward from hint.
     * @return The nearest snap point (segment, along distance, perpendicular distance, position),
     *         or null if the polyline is too short or the search window is empty.
     */
    public static RouteSnap nearestSnap(List pts, double[] cum,
                                         double refLat, double refLon, int hint, int back, int ahead) {
        // Fewer than two points form no segment.
        if (pts.size() < 2) return null;
        int from = Math.max(0, hint - back);
        // The upper bound is capped at size − 2 because each segment reads points i and i+1.
        int to = Math.min(pts.size() - 2, hint + ahead);
        // A degree of longitude shrinks with the cosine of latitude, for example to about 55.66 km
        // at 60°.
        double kmPerDegLon = 111.32 * Math.cos(Math.toRadians(refLat)); // map-projection scale
        // If the window is empty (from > to, such as when hint + ahead is negative), the loop
        // never runs and null is returned.
        int i = from;
        RouteSnap best = null;
        while (i <= to) {
            Pair a = (Pair) pts.get(i);
            double aLat = ((Number) a.getFirst()).doubleValue(), aLon = ((Number) a.getSecond()).doubleValue();
            Pair b = (Pair) pts.get(i + 1);
            double bLat = ((Number) b.getFirst()).doubleValue(), bLon = ((Number) b.getSecond()).doubleValue();
            // Both endpoints are shifted so that the reference point is the origin, using 110.574
            // km per degree of latitude.
            double x = (aLon - refLon) * kmPerDegLon, y = (aLat - refLat) * 110.574;
            double dx = (bLon - refLon) * kmPerDegLon - x, dy = (bLat - refLat) * 110.574 - y;
            double dd = dx * dx + dy * dy;
            // t is the projection parameter of the origin onto the segment. A zero-length segment
            // uses t = 0, which is its start point.
            double t = dd > 0 ? RangesKt.coerceIn(-(x * dx + y * dy) / dd, 0.0, 1.0) : 0;
            double px = x + dx * t, py = y + dy * t;
            double distM = Math.sqrt(px * px + py * py) * 1000;
            // A later segment replaces best only if it is closer by more than 0.01 m, so near-ties
            // keep the earlier segment.
            if (best == null || distM < best.distanceM - 0.01) {
                // alongKm interpolates cum linearly by t, so cum needs one entry per point,
                // indexed like pts.
                best = new RouteSnap(cum[i] + (cum[i + 1] - cum[i]) * t, distM,
                        aLat + (bLat - aLat) * t, aLon + (bLon - aLon) * t, i);
            }
            if (i == to) break;
            ++i;
        }
        return best;
    }
}
