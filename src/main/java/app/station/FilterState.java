/*
 * Immutable bundle of eleven filter values (current types, minimum power, standard, operator,
 * availability, price bounds, distance, region, open-now) with value equality. The no-argument
 * constructor gives the neutral state of nulls, zeros and flags, which isDefault recognizes field
 * by field. copy derives a new state by replacing at most five fields, chosen by a bit mask, and
 * carries the other six over unchanged. equals, hashCode and toString all cover the same eleven
 * fields in declaration order, so two states built from the same values are interchangeable, for
 * example when checking whether the filter changed.
 */
package app.station;

import kotlin.jvm.internal.Intrinsics;

public final class FilterState {
    public final boolean ac;
    public final boolean dc;
    public final int minPowerKw;
    public final String standard;
    public final String operator;
    public final boolean onlyAvailable;
    /**
     * Boxed, so a missing bound (null) stays distinct from a bound of 0.0; isDefault requires both
     * to be null.
     */
    public final Double minPrice;
    public final Double maxPrice;
    public final int maxDistanceKm;
    public final String region;
    public final boolean openNow;

    public FilterState() {
        this(true, true, 0, null, null, false, null, null, 0, null, false);
    }

    public FilterState(boolean ac, boolean dc, int minPowerKw, String standard, String operator, boolean onlyAvailable, Double minPrice, Double maxPrice, int maxDistanceKm, String region, boolean openNow) {
        this.ac = ac;
        this.dc = dc;
        this.minPowerKw = minPowerKw;
        this.standard = standard;
        this.operator = operator;
        this.onlyAvailable = onlyAvailable;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.maxDistanceKm = maxDistanceKm;
        this.region = region;
        this.openNow = openNow;
    }

    // Each set bit of mask keeps the given state's value instead of the matching argument.
    public static FilterState copy(FilterState filterState, boolean ac, boolean dc, int minPowerKw, boolean onlyAvailable, int maxDistanceKm, int mask) {
        // Bit 1 selects ac, 2 dc, 4 minPowerKw, 32 onlyAvailable and 256 maxDistanceKm; standard,
        // operator, both prices, region and openNow are always taken from filterState. Example:
        // mask 39 (1+2+4+32) keeps those four from filterState, so only the maxDistanceKm argument
        // reaches the new state.
        if ((mask & 1) != 0) {
            ac = filterState.ac;
        }
        if ((mask & 2) != 0) {
            dc = filterState.dc;
        }
        if ((mask & 4) != 0) {
            minPowerKw = filterState.minPowerKw;
        }
        if ((mask & 32) != 0) {
            onlyAvailable = filterState.onlyAvailable;
        }
        if ((mask & 256) != 0) {
            maxDistanceKm = filterState.maxDistanceKm;
        }
        return new FilterState(ac, dc, minPowerKw, filterState.standard, filterState.operator, onlyAvailable, filterState.minPrice, filterState.maxPrice, maxDistanceKm, filterState.region, filterState.openNow);
    }

    /**
     * True only when every field equals what the no-argument constructor sets: ac and dc true,
     * both ints 0, the five nullable fields null, onlyAvailable and openNow false. A state with
     * just dc false fails even if everything else matches.
     */
    public final boolean isDefault() {
        return this.ac && this.dc && this.minPowerKw == 0 && this.standard == null && this.operator == null && !this.onlyAvailable && this.minPrice == null && this.maxPrice == null && this.maxDistanceKm == 0 && this.region == null && !this.openNow;
    }

    /**
     * Intrinsics.areEqual gives null-safe equality, so two null prices or strings match, and
     * non-null Doubles compare with Double.equals.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FilterState)) {
            return false;
        }
        FilterState that = (FilterState) other;
        if (this.ac != that.ac) return false;
        if (this.dc != that.dc) return false;
        if (this.minPowerKw != that.minPowerKw) return false;
        if (!Intrinsics.areEqual(this.standard, that.standard)) return false;
        if (!Intrinsics.areEqual(this.operator, that.operator)) return false;
        if (this.onlyAvailable != that.onlyAvailable) return false;
        if (!Intrinsics.areEqual(this.minPrice, that.minPrice)) return false;
        if (!Intrinsics.areEqual(this.maxPrice, that.maxPrice)) return false;
        if (this.maxDistanceKm != that.maxDistanceKm) return false;
        if (!Intrinsics.areEqual(this.region, that.region)) return false;
        return this.openNow == that.openNow;
    }

    /**
     * Folds the fields in declaration order with multiplier 31 and 0 for null references, so equal
     * states always hash alike.
     */
    public int hashCode() {
        int result = Boolean.hashCode(this.ac);
        int result2 = ((result * 31) + Boolean.hashCode(this.dc)) * 31;
        int result3 = (((result2 + this.minPowerKw) * 31) + (this.standard == null ? 0 : this.standard.hashCode())) * 31;
        int result4 = (result3 + (this.operator == null ? 0 : this.operator.hashCode())) * 31;
        int result5 = ((result4 + Boolean.hashCode(this.onlyAvailable)) * 31) + (this.minPrice == null ? 0 : this.minPrice.hashCode());
        int result6 = ((result5 * 31) + (this.maxPrice == null ? 0 : this.maxPrice.hashCode())) * 31;
        int result7 = ((result6 + this.maxDistanceKm) * 31) + (this.region != null ? this.region.hashCode() : 0);
        return (result7 * 31) + Boolean.hashCode(this.openNow);
    }

    public String toString() {
        return "FilterState(ac=" + this.ac + ", dc=" + this.dc + ", minPowerKw=" + this.minPowerKw + ", standard=" + this.standard + ", operator=" + this.operator + ", onlyAvailable=" + this.onlyAvailable + ", minPrice=" + this.minPrice + ", maxPrice=" + this.maxPrice + ", maxDistanceKm=" + this.maxDistanceKm + ", region=" + this.region + ", openNow=" + this.openNow + ')';
    }
}
