/*
 * Immutable parameters of a route query: endpoints, battery size and charge, consumption, car and
 * station power limits, mass, options, waypoints and a steps flag. copyWith derives a variant that
 * keeps the car data and destination while swapping start, SoC, options and waypoints under a bit
 * mask. equals and hashCode cover all eleven fields.
 */
package app.charge;

import java.util.ArrayList;
import java.util.List;
import app.format.TextFormatter;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/** Parameters for a route query. */
public final class RouteRequest {

    public final Pair<Double, Double> from;
    public final Pair<Double, Double> to;

    /** Battery capacity in kWh. */
    public final double batteryKwh;

    /** Current state of charge in percent. */
    public final int socPercent;

    /** Energy consumption. */
    public final double consumption;

    /** Max DC charging power the car supports in kW. */
    public final double carDcKw;

    /** Minimum station power in kW. */
    public final int minKw;

    /** Vehicle mass in kg. */
    public final double massKg;

    /** Routing preferences. */
    public final RouteOptions options;

    /** Ordered list of intermediate waypoints between from and to. */
    public final List<Pair<Double, Double>> via;

    /** Whether turn-by-turn steps are requested. */
    public final boolean steps;

    /**
     * Keeps references as given: the via list is stored, not copied, so later changes to the
     * caller's list show through this request and its equals and hashCode.
     */
    public RouteRequest(Pair<Double, Double> from, Pair<Double, Double> to,
                        double batteryKwh, int socPercent,
                        double consumption, double carDcKw, int minKw, double massKg,
                        RouteOptions options, List<Pair<Double, Double>> via, boolean steps) {
        this.from = from;
        this.to = to;
        this.batteryKwh = batteryKwh;
        this.socPercent = socPercent;
        this.consumption = consumption;
        this.carDcKw = carDcKw;
        this.minKw = minKw;
        this.massKg = massKg;
        this.options = options;
        this.via = via;
        this.steps = steps;
    }

    /**
     * Copies a request with a new start, SoC, options and waypoints; the copy always requests steps.
     * Bit 1 of {@code mask} keeps the original start, bit 8 keeps the original SoC.
     */
    public static RouteRequest copyWith(RouteRequest request, Pair from, int socPercent,
                                        RouteOptions options, ArrayList via, int mask) {
        // The bits are tested independently. Mask 9 keeps both the original start and SoC, mask 1
        // keeps only the start, and mask 0 takes both from the arguments; options and via are
        // never kept from the original.
        Pair start = (mask & 1) != 0 ? request.from : from;
        int soc = (mask & 8) != 0 ? request.socPercent : socPercent;
        // Destination, battery, consumption, power limits and mass always come from the original
        // request.
        return new RouteRequest(start, request.to, request.batteryKwh, soc, request.consumption,
                request.carDcKw, request.minKw, request.massKg, options, via, true);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteRequest)) {
            return false;
        }
        RouteRequest other = (RouteRequest) o;
        if (!Intrinsics.areEqual(from, other.from)) {
            return false;
        }
        if (!Intrinsics.areEqual(to, other.to)) {
            return false;
        }
        // Doubles use Double.compare, so NaN matches NaN and 0.0 differs from -0.0.
        if (Double.compare(batteryKwh, other.batteryKwh) != 0) {
            return false;
        }
        if (socPercent != other.socPercent) {
            return false;
        }
        if (Double.compare(consumption, other.consumption) != 0) {
            return false;
        }
        if (Double.compare(carDcKw, other.carDcKw) != 0) {
            return false;
        }
        if (minKw != other.minKw) {
            return false;
        }
        if (Double.compare(massKg, other.massKg) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(options, other.options)) {
            return false;
        }
        // List equality is order-sensitive, so the same waypoints in another order make two
        // requests unequal.
        if (!Intrinsics.areEqual(via, other.via)) {
            return false;
        }
        return steps == other.steps;
    }

    @Override
    public final int hashCode() {
        // hashCode calls hashCode on from, to, options and via directly, so unlike equals it needs
        // all four to be non-null; a null one throws NullPointerException.
        int result = from.hashCode() * 31;
        result = (to.hashCode() + result) * 31;
        result = TextFormatter.hashDouble(batteryKwh, result, 31);
        result = TextFormatter.hashInt(socPercent, result, 31);
        result = TextFormatter.hashDouble(consumption, result, 31);
        result = TextFormatter.hashDouble(carDcKw, result, 31);
        result = TextFormatter.hashInt(minKw, result, 31);
        result = TextFormatter.hashDouble(massKg, result, 31);
        result = (options.hashCode() + result) * 31;
        result = (via.hashCode() + result) * 31;
        return Boolean.hashCode(steps) + result;
    }

    @Override
    public final String toString() {
        return "RouteRequest(from=" + from + ", to=" + to + ", batteryKwh=" + batteryKwh
                + ", socPercent=" + socPercent + ", consumption=" + consumption
                + ", carDcKw=" + carDcKw + ", minKw=" + minKw + ", massKg=" + massKg
                + ", options=" + options + ", via=" + via + ", steps=" + steps + ")";
    }
}
