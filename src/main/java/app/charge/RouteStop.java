/*
 * Immutable description of one charging stop on a planned route: station identity and position,
 * power, route distance and detour, arrival and departure charge, charging time, cost,
 * availability counts and an index. equals checks all fifteen fields in declaration order, and
 * hashCode folds the same fields with multiplier 31.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;
/** One charging stop along the route. */
public final class RouteStop {

    public final String id;
    public final String name;
    public final String operator;     // may be null
    public final double lat;
    public final double lon;
    public final Double powerKw;      // may be null
    /** Distance along the route, km. */
    public final double alongKm;
    /** Extra distance through the detour, km. */
    public final double detourKm;
    public final int arrivalSoc;
    public final int departSoc;
    public final int chargeMinutes;
    public final Double costEur;      // may be null
    public final Integer available;   // may be null
    public final Integer points;      // may be null
    public final int index;

    /**
     * Stores each argument as given, with no null, range or order checks; nothing ties departSoc
     * to arrivalSoc or keeps either within 0–100.
     */
    public RouteStop(String id, String name, String operator,
                     double lat, double lon, Double powerKw,
                     double alongKm, double detourKm,
                     int arrivalSoc, int departSoc, int chargeMinutes,
                     Double costEur, Integer available, Integer points, int index) {
        this.id = id; this.name = name; this.operator = operator;
        this.lat = lat; this.lon = lon; this.powerKw = powerKw;
        this.alongKm = alongKm; this.detourKm = detourKm;
        this.arrivalSoc = arrivalSoc; this.departSoc = departSoc;
        this.chargeMinutes = chargeMinutes; this.costEur = costEur;
        this.available = available; this.points = points; this.index = index;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteStop)) {
            return false;
        }
        RouteStop other = (RouteStop) o;
        // Intrinsics.areEqual is null-safe, so a null operator, powerKw, costEur, available or
        // points matches only another null.
        if (!Intrinsics.areEqual(id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(operator, other.operator)) {
            return false;
        }
        // Doubles use Double.compare, so NaN matches NaN and 0.0 differs from -0.0.
        if (Double.compare(lat, other.lat) != 0) {
            return false;
        }
        if (Double.compare(lon, other.lon) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(powerKw, other.powerKw)) {
            return false;
        }
        if (Double.compare(alongKm, other.alongKm) != 0) {
            return false;
        }
        if (Double.compare(detourKm, other.detourKm) != 0) {
            return false;
        }
        if (arrivalSoc != other.arrivalSoc) {
            return false;
        }
        if (departSoc != other.departSoc) {
            return false;
        }
        if (chargeMinutes != other.chargeMinutes) {
            return false;
        }
        if (!Intrinsics.areEqual(costEur, other.costEur)) {
            return false;
        }
        if (!Intrinsics.areEqual(available, other.available)) {
            return false;
        }
        if (!Intrinsics.areEqual(points, other.points)) {
            return false;
        }
        // index takes part in equality, so two stops with identical station data but different
        // index values are unequal.
        return index == other.index;
    }

    @Override
    public final int hashCode() {
        // id.hashCode() is called directly, so hashCode needs a non-null id even though equals
        // accepts null. name goes through TextFormatter.hashString with the running value, while
        // operator and the boxed numbers add 0 when null.
        int result = TextFormatter.hashString(id.hashCode() * 31, 31, name);
        result = (result + (operator == null ? 0 : operator.hashCode())) * 31;
        result = TextFormatter.hashDouble(lat, result, 31);
        result = TextFormatter.hashDouble(lon, result, 31);
        result = (result + (powerKw == null ? 0 : powerKw.hashCode())) * 31;
        result = TextFormatter.hashDouble(alongKm, result, 31);
        result = TextFormatter.hashDouble(detourKm, result, 31);
        result = TextFormatter.hashInt(arrivalSoc, result, 31);
        result = TextFormatter.hashInt(departSoc, result, 31);
        result = TextFormatter.hashInt(chargeMinutes, result, 31);
        result = (result + (costEur == null ? 0 : costEur.hashCode())) * 31;
        result = (result + (available == null ? 0 : available.hashCode())) * 31;
        result = (result + (points == null ? 0 : points.hashCode())) * 31;
        return Integer.hashCode(index) + result;
    }

    @Override
    public final String toString() {
        // The builder is filled up to "index=" and then handed, with index and ")", to
        // TextFormatter.appendAndBuild, whose result is returned.
        return TextFormatter.appendAndBuild(new StringBuilder("RouteStop(id=").append(id).append(", name=").append(name)
                .append(", operator=").append(operator).append(", lat=").append(lat)
                .append(", lon=").append(lon).append(", powerKw=").append(powerKw)
                .append(", alongKm=").append(alongKm).append(", detourKm=").append(detourKm)
                .append(", arrivalSoc=").append(arrivalSoc).append(", departSoc=").append(departSoc)
                .append(", chargeMinutes=").append(chargeMinutes).append(", costEur=").append(costEur)
                .append(", available=").append(available).append(", points=").append(points)
                .append(", index="), index, ")");
    }
}
