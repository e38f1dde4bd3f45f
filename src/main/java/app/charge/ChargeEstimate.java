/*
 * Immutable holder for a charge estimate: the energy to add, plus power, minutes, price and cost
 * parts that are null when unknown. equals and hashCode both cover all seven fields, and toString
 * prints them in declaration order.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;
/** Charging-time and cost estimate. */
public final class ChargeEstimate {

    /** Charging power used for the estimate, kW, or null. */
    public final Double powerKw;
    /** Energy to add, kWh. */
    public final double energyKwh;
    /** Estimated charging time, minutes, or null. */
    public final Integer minutes;
    /** Energy price, or null. */
    public final Double energyPrice;
    /** Energy cost, or null. */
    public final Double energyCost;
    /** Time cost, or null. */
    public final Double timeCost;
    /** Flat fee, or null. */
    public final Double flatFee;

    /**
     * Stores each argument as given, with no range or null checks; any of the six boxed values may
     * be null.
     */
    public ChargeEstimate(Double powerKw, double energyKwh, Integer minutes,
                          Double energyPrice, Double energyCost, Double timeCost, Double flatFee) {
        this.powerKw = powerKw;
        this.energyKwh = energyKwh;
        this.minutes = minutes;
        this.energyPrice = energyPrice;
        this.energyCost = energyCost;
        this.timeCost = timeCost;
        this.flatFee = flatFee;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChargeEstimate)) {
            return false;
        }
        ChargeEstimate other = (ChargeEstimate) o;
        // Intrinsics.areEqual is null-safe: two nulls are equal, a null and a value are not, and
        // otherwise equals decides.
        if (!Intrinsics.areEqual(powerKw, other.powerKw)) {
            return false;
        }
        // Double.compare is used rather than == so that NaN equals NaN and 0.0 differs from -0.0.
        if (Double.compare(energyKwh, other.energyKwh) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(minutes, other.minutes)) {
            return false;
        }
        if (!Intrinsics.areEqual(energyPrice, other.energyPrice)) {
            return false;
        }
        if (!Intrinsics.areEqual(energyCost, other.energyCost)) {
            return false;
        }
        if (!Intrinsics.areEqual(timeCost, other.timeCost)) {
            return false;
        }
        if (!Intrinsics.areEqual(flatFee, other.flatFee)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds fields in the same order as equals with multiplier 31, and a null field
        // adds 0. With powerKw null, the fold therefore starts from 0 before energyKwh goes
        // through TextFormatter.hashDouble.
        int result = (powerKw == null ? 0 : powerKw.hashCode()) * 31;
        result = TextFormatter.hashDouble(energyKwh, result, 31);
        result = (result + (minutes == null ? 0 : minutes.hashCode())) * 31;
        result = (result + (energyPrice == null ? 0 : energyPrice.hashCode())) * 31;
        result = (result + (energyCost == null ? 0 : energyCost.hashCode())) * 31;
        result = (result + (timeCost == null ? 0 : timeCost.hashCode())) * 31;
        return result + (flatFee == null ? 0 : flatFee.hashCode());
    }

    @Override
    public final String toString() {
        return "ChargeEstimate(powerKw=" + powerKw + ", energyKwh=" + energyKwh + ", minutes=" + minutes
                + ", energyPrice=" + energyPrice + ", energyCost=" + energyCost
                + ", timeCost=" + timeCost + ", flatFee=" + flatFee + ")";
    }
}
