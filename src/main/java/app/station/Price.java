/*
 * Immutable price record with nullable per-unit bounds (min, max), nullable flat bounds (flatMin,
 * flatMax), a currency and a unit string. hasKwhPrice and hasSessionPrice decide which pair is
 * usable by matching unit exactly, case included, and checking only the lower bound of that pair.
 * equals and hashCode cover all six fields.
 */
package app.station;

import kotlin.jvm.internal.Intrinsics;

public final class Price {
    public final Double min;
    public final Double max;
    public final String currency;
    public final String unit;
    public final Double flatMin;
    public final Double flatMax;

    public Price(Double min, Double max, String currency, String unit, Double flatMin, Double flatMax) {
        this.min = min;
        this.max = max;
        this.currency = currency;
        this.unit = unit;
        this.flatMin = flatMin;
        this.flatMax = flatMax;
    }

    /**
     * A unit of "kWh" with min null, or a unit spelled "KWH", gives false; max may be null and
     * still pass.
     */
    public final boolean hasKwhPrice() {
        return Intrinsics.areEqual(this.unit, "kWh") && this.min != null;
    }

    public final boolean hasSessionPrice() {
        return Intrinsics.areEqual(this.unit, "session") && this.flatMin != null;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Price)) {
            return false;
        }
        Price that = (Price) other;
        if (!Intrinsics.areEqual(this.min, that.min)) return false;
        if (!Intrinsics.areEqual(this.max, that.max)) return false;
        if (!Intrinsics.areEqual(this.currency, that.currency)) return false;
        if (!Intrinsics.areEqual(this.unit, that.unit)) return false;
        if (!Intrinsics.areEqual(this.flatMin, that.flatMin)) return false;
        return Intrinsics.areEqual(this.flatMax, that.flatMax);
    }

    /**
     * Calls hashCode on currency and unit directly, so both must be non-null before a Price is
     * hashed, including inside a hashed Station.
     */
    public int hashCode() {
        int result = (this.min == null ? 0 : this.min.hashCode()) * 31;
        int result2 = ((((((result + (this.max == null ? 0 : this.max.hashCode())) * 31) + this.currency.hashCode()) * 31) + this.unit.hashCode()) * 31) + (this.flatMin == null ? 0 : this.flatMin.hashCode());
        return (result2 * 31) + (this.flatMax != null ? this.flatMax.hashCode() : 0);
    }

    public String toString() {
        return "Price(min=" + this.min + ", max=" + this.max + ", currency=" + this.currency + ", unit=" + this.unit + ", flatMin=" + this.flatMin + ", flatMax=" + this.flatMax + ')';
    }
}
