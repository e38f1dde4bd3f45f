/*
 * Describes a vehicle as an immutable value: a model, a battery size, optional AC and DC power
 * limits, an optional connector and a consumption figure, with value equality over all six fields.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class VehicleProfile {
    public final String model;
    /**
     * batteryKwh and consumption are primitives compared with Double.compare, so NaN equals NaN
     * and 0.0 differs from -0.0.
     */
    public final double batteryKwh;
    /**
     * maxAcKw, maxDcKw and connector may be null; equals uses Intrinsics.areEqual, and hashCode
     * adds 0 for each null.
     */
    public final Double maxAcKw;
    public final Double maxDcKw;
    public final String connector;
    public final double consumption;

    public VehicleProfile(String model, double batteryKwh, Double maxAcKw, Double maxDcKw, String connector, double consumption) {
        this.model = model;
        this.batteryKwh = batteryKwh;
        this.maxAcKw = maxAcKw;
        this.maxDcKw = maxDcKw;
        this.connector = connector;
        this.consumption = consumption;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof VehicleProfile)) {
                return false;
            }
            VehicleProfile vehicleProfile = (VehicleProfile) obj;
            if (!Intrinsics.areEqual(this.model, vehicleProfile.model) || Double.compare(this.batteryKwh, vehicleProfile.batteryKwh) != 0 || !Intrinsics.areEqual(this.maxAcKw, vehicleProfile.maxAcKw) || !Intrinsics.areEqual(this.maxDcKw, vehicleProfile.maxDcKw) || !Intrinsics.areEqual(this.connector, vehicleProfile.connector) || Double.compare(this.consumption, vehicleProfile.consumption) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // model.hashCode() is called directly, so model must be non-null for hashCode, although
        // equals compares it null-safely.
        int hash = TextFormatter.hashDouble(this.batteryKwh, this.model.hashCode() * 31, 31);
        Double maxAc = this.maxAcKw;
        int hashWithAc = (hash + (maxAc == null ? 0 : maxAc.hashCode())) * 31;
        Double maxDc = this.maxDcKw;
        int hashWithDc = (hashWithAc + (maxDc == null ? 0 : maxDc.hashCode())) * 31;
        String connectorName = this.connector;
        // consumption is added last without a further multiply by 31, which ends the chain in
        // declaration order.
        return Double.hashCode(this.consumption) + ((hashWithDc + (connectorName != null ? connectorName.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "VehicleProfile(model=" + this.model + ", batteryKwh=" + this.batteryKwh + ", maxAcKw=" + this.maxAcKw + ", maxDcKw=" + this.maxDcKw + ", connector=" + this.connector + ", consumption=" + this.consumption + ")";
    }
}
