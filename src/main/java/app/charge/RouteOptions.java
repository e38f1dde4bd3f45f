/*
 * Holds four routing flags: three road types to avoid and whether alternative routes are wanted.
 * avoidList renders the avoid flags as a comma-separated string, and withoutAlternatives returns a
 * copy with alternatives turned off.
 */
package app.charge;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class RouteOptions {
    public final boolean avoidTolls;
    public final boolean avoidHighways;
    public final boolean avoidFerries;
    public final boolean alternatives;

    public RouteOptions(boolean avoidTolls, boolean avoidHighways, boolean avoidFerries, boolean alternatives) {
        this.avoidTolls = avoidTolls;
        this.avoidHighways = avoidHighways;
        this.avoidFerries = avoidFerries;
        this.alternatives = alternatives;
    }

    /**
     * Keeps the three avoid flags of options and forces alternatives to false. options must be
     * non-null, since its fields are read directly.
     */
    public static RouteOptions withoutAlternatives(RouteOptions options) {
        boolean avoidTolls = options.avoidTolls;
        boolean avoidHighways = options.avoidHighways;
        boolean avoidFerries = options.avoidFerries;
        return new RouteOptions(avoidTolls, avoidHighways, avoidFerries, false);
    }

    // Comma-separated list of the road types to avoid.
    public final String avoidList() {
        // Null entries for unset flags are dropped before joining, so the order is always tolls,
        // highways, ferries. For example, avoidTolls and avoidFerries set gives "tolls,ferries",
        // and no flags gives an empty string. The limit of -1 turns off truncation, so the "..."
        // marker is never added.
        return CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{this.avoidTolls ? "tolls" : null, this.avoidHighways ? "highways" : null, this.avoidFerries ? "ferries" : null}), ",", "", "", -1, "...", null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof RouteOptions)) {
                return false;
            }
            RouteOptions routeOptions = (RouteOptions) obj;
            if (this.avoidTolls != routeOptions.avoidTolls || this.avoidHighways != routeOptions.avoidHighways || this.avoidFerries != routeOptions.avoidFerries || this.alternatives != routeOptions.alternatives) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each boolean adds 1231 or 1237 before the running total is multiplied by 31, so the
        // flags hash in declaration order and alternatives is added last.
        int tollsHash = Boolean.hashCode(this.avoidTolls) * 31;
        int highwaysHash = (Boolean.hashCode(this.avoidHighways) + tollsHash) * 31;
        int ferriesHash = (Boolean.hashCode(this.avoidFerries) + highwaysHash) * 31;
        return Boolean.hashCode(this.alternatives) + ferriesHash;
    }

    @Override
    public final String toString() {
        return "RouteOptions(avoidTolls=" + this.avoidTolls + ", avoidHighways=" + this.avoidHighways + ", avoidFerries=" + this.avoidFerries + ", alternatives=" + this.alternatives + ")";
    }
}
