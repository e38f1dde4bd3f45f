/*
 * Immutable value for one tariff component: a type, a price, and an optional step size and VAT,
 * with equality, hashing and text form built from all four.
 */
package app.station;

import app.format.TextFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class TariffComponent {
    public final Double stepSize;
    public final String type;
    public final double price;
    public final Double vat;

    public TariffComponent(String type, double price, Double stepSize, Double vat) {
        this.type = type;
        this.price = price;
        this.stepSize = stepSize;
        this.vat = vat;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TariffComponent)) {
            return false;
        }
        TariffComponent tariffComponent = (TariffComponent) obj;
        if (!Intrinsics.areEqual(this.type, tariffComponent.type)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        if (Double.compare(this.price, tariffComponent.price) != 0) {
            return false;
        }
        // stepSize and vat may be null, and Intrinsics.areEqual compares them null-safely.
        if (!Intrinsics.areEqual(this.stepSize, tariffComponent.stepSize)) {
            return false;
        }
        return Intrinsics.areEqual(this.vat, tariffComponent.vat);
    }

    public final int hashCode() {
        int hash = TextFormatter.hashDouble(this.price, this.type.hashCode() * 31, 31);
        Double step = this.stepSize;
        // A null optional field adds 0, and the running value is multiplied by 31 before each
        // field, so field order affects the hash.
        int result = (hash + (step != null ? step.hashCode() : 0)) * 31;
        Double vatValue = this.vat;
        return result + (vatValue != null ? vatValue.hashCode() : 0);
    }

    public final String toString() {
        return "TariffComponent(type=" + this.type + ", price=" + this.price + ", stepSize=" + this.stepSize + ", vat=" + this.vat + ")";
    }
}
