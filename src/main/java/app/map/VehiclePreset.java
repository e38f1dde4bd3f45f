/*
 * Immutable preset holding a vehicle's model name, battery size, AC and DC charging limits,
 * consumption and connector, used as a value: equality, hashing and text form all cover the same
 * six fields. connector is checked for null at construction and name is not. Because hashCode
 * calls name.hashCode, hashing needs a non-null name.
 */
package app.map;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class VehiclePreset {
    public final String name;
    public final double batteryKwh;
    public final double maxAcKw;
    public final double maxDcKw;
    public final double consumptionKwh;
    public final String connector;

    public VehiclePreset(String name, double batteryKwh, double maxAcKw, double maxDcKw, double consumptionKwh, String connector) {
        Intrinsics.checkNotNullParameter(connector, "connector");
        this.name = name;
        this.batteryKwh = batteryKwh;
        this.maxAcKw = maxAcKw;
        this.maxDcKw = maxDcKw;
        this.consumptionKwh = consumptionKwh;
        this.connector = connector;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehiclePreset)) {
            return false;
        }
        VehiclePreset vehiclePreset = (VehiclePreset) obj;
        // Doubles are compared with Double.compare, so two NaN values count as equal while 0.0 and
        // -0.0 do not.
        return Intrinsics.areEqual(this.name, vehiclePreset.name) && Double.compare(this.batteryKwh, vehiclePreset.batteryKwh) == 0 && Double.compare(this.maxAcKw, vehiclePreset.maxAcKw) == 0 && Double.compare(this.maxDcKw, vehiclePreset.maxDcKw) == 0 && Double.compare(this.consumptionKwh, vehiclePreset.consumptionKwh) == 0 && Intrinsics.areEqual(this.connector, vehiclePreset.connector);
    }

    @Override
    public final int hashCode() {
        // Fields fold in the order name, battery, AC, DC, consumption, each step passing 31 to
        // hashDouble, and the connector hash is added last.
        return this.connector.hashCode() + TextFormatter.hashDouble(this.consumptionKwh, TextFormatter.hashDouble(this.maxDcKw, TextFormatter.hashDouble(this.maxAcKw, TextFormatter.hashDouble(this.batteryKwh, this.name.hashCode() * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Preset(name=");
        sb.append(this.name);
        sb.append(", battery=");
        // Doubles print in String.valueOf form, for example 60.0 rather than 60.
        sb.append(this.batteryKwh);
        sb.append(", ac=");
        sb.append(this.maxAcKw);
        sb.append(", dc=");
        sb.append(this.maxDcKw);
        sb.append(", cons=");
        sb.append(this.consumptionKwh);
        sb.append(", connector=");
        return TextFormatter.appendAndBuild(sb, this.connector, ")");
    }
}
