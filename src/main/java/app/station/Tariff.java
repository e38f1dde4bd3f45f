/*
 * Immutable value holding a currency, a type and a list of components, with equality, hashing and
 * text form built from all three fields.
 */
package app.station;

import app.format.TextFormatter;

import java.util.List;

public final class Tariff {
    public final List<TariffComponent> components;
    public final String currency;
    public final String type;

    public Tariff(String currency, String type, List<TariffComponent> components) {
        this.currency = currency;
        this.type = type;
        this.components = components;
    }

    /**
     * Two tariffs are equal when currency, type and components all match, with components compared
     * as lists in order.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Tariff)) {
            return false;
        }
        Tariff tariff = (Tariff) obj;
        if (!this.currency.equals(tariff.currency)) {
            return false;
        }
        if (!this.type.equals(tariff.type)) {
            return false;
        }
        return this.components.equals(tariff.components);
    }

    public final int hashCode() {
        // The hash draws on the same three fields, so equal tariffs hash alike.
        return this.components.hashCode() + TextFormatter.hashString(this.currency.hashCode() * 31, 31, this.type);
    }

    public final String toString() {
        return "Tariff(currency=" + this.currency + ", type=" + this.type + ", components=" + this.components + ")";
    }
}
