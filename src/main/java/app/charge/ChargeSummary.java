package app.charge;

import kotlin.jvm.internal.Intrinsics;
/**
 * Snapshot of the car's battery state.
 *
 * @param soc State of charge in percent.
 * @param rangeKm Estimated remaining range, or null.
 * @param charging Whether the car is currently charging.
 * @param pluggedIn Whether a charging cable is connected.
 * @param chargePowerKw Current charge power, or null.
 * @param estimatedMinutes Estimated minutes of charging, or null.
 * @param updatedMs ms-epoch of the last state update, or null.
 * @param fetchedAt System.currentTimeMillis() when this was fetched.
 */
public final class ChargeSummary {

    /**
     * soc is a percentage held as a double. urgencyOf compares it against 20 and 40.
     */
    public final double soc;
    public final Integer rangeKm;
    public final boolean charging;
    public final boolean pluggedIn;
    public final Double chargePowerKw;
    public final Integer estimatedMinutes;
    public final Long updatedMs;
    /**
     * ChargeCache reuses a snapshot while the current time minus fetchedAt is below 50 000 ms.
     */
    public final long fetchedAt;

    /**
     * Stores the values as given. The nullable values are boxed types, so a missing value stays
     * distinct from zero.
     */
    public ChargeSummary(double soc, Integer rangeKm, boolean charging, boolean pluggedIn,
                         Double chargePowerKw, Integer estimatedMinutes, Long updatedMs, long fetchedAt) {
        this.soc = soc;
        this.rangeKm = rangeKm;
        this.charging = charging;
        this.pluggedIn = pluggedIn;
        this.chargePowerKw = chargePowerKw;
        this.estimatedMinutes = estimatedMinutes;
        this.updatedMs = updatedMs;
        this.fetchedAt = fetchedAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChargeSummary)) {
            return false;
        }
        ChargeSummary other = (ChargeSummary) o;
        // Uses Double.compare, so NaN equals NaN. Because fetchedAt takes part, two reads of the
        // same car state are equal only if both were fetched in the same millisecond.
        if (Double.compare(soc, other.soc) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(rangeKm, other.rangeKm)) {
            return false;
        }
        if (charging != other.charging) {
            return false;
        }
        if (pluggedIn != other.pluggedIn) {
            return false;
        }
        if (!Intrinsics.areEqual(chargePowerKw, other.chargePowerKw)) {
            return false;
        }
        if (!Intrinsics.areEqual(estimatedMinutes, other.estimatedMinutes)) {
            return false;
        }
        if (!Intrinsics.areEqual(updatedMs, other.updatedMs)) {
            return false;
        }
        return fetchedAt == other.fetchedAt;
    }

    @Override
    public final int hashCode() {
        // Hashes the fields in the same order as equals, and each null boxed field contributes 0.
        int result = Double.hashCode(soc) * 31;
        result = (result + (rangeKm == null ? 0 : rangeKm.hashCode())) * 31;
        result = (Boolean.hashCode(charging) + result) * 31;
        result = (Boolean.hashCode(pluggedIn) + result) * 31;
        result = (result + (chargePowerKw == null ? 0 : chargePowerKw.hashCode())) * 31;
        result = (result + (estimatedMinutes == null ? 0 : estimatedMinutes.hashCode())) * 31;
        result = (result + (updatedMs == null ? 0 : updatedMs.hashCode())) * 31;
        return Long.hashCode(fetchedAt) + result;
    }

    @Override
    public final String toString() {
        return "CarState(soc=" + soc + ", rangeKm=" + rangeKm + ", charging=" + charging
                + ", pluggedIn=" + pluggedIn + ", chargePowerKw=" + chargePowerKw
                + ", estimatedMinutes=" + estimatedMinutes + ", updatedMs=" + updatedMs
                + ", fetchedAt=" + fetchedAt + ")";
    }
}
