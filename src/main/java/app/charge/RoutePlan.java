/*
 * Holds a computed route as an immutable value: a distance, time totals, several integer figures,
 * stops, path geometry, display texts and tags, optional energy, climb and road-type data, a list
 * of energy values, maneuvers and an optional id. equals, hashCode and toString walk all 23 fields
 * in declaration order, so any added field must go into all three. Non-null lists and texts are
 * dereferenced directly there, while the boxed optional fields are compared with
 * Intrinsics.areEqual and hash as 0 when null.
 */
package app.charge;

import java.util.List;
import app.format.TextFormatter;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class RoutePlan {
    /**
     * Compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0; the boxed Double
     * fields behave the same way under Double.equals.
     */
    public final double distanceKm;
    public final int driveMinutes;
    public final int chargeMinutes;
    public final int totalMinutes;
    public final int arrivalSoc;
    public final int rangeKm;
    /**
     * stops and geometry compare as lists, so the same elements in another order make two plans
     * unequal. Both must be non-null, because equals and hashCode call them directly.
     */
    public final List<RouteStop> stops;
    /**
     * Each point is a kotlin Pair, whose equality checks both components, so two geometries match
     * only point for point.
     */
    public final List<Pair<Double, Double>> geometry;
    /**
     * disclaimer, attribution and label must be non-null, because equals calls their equals method
     * directly.
     */
    public final String disclaimer;
    public final String attribution;
    public final String label;
    /**
     * tags, energy and maneuvers are Lists, so comparisons use list equality.
     */
    public final List<String> tags;
    /**
     * arrivalRangeKm through hasFerry, and routeId, may be null; equals uses Intrinsics.areEqual,
     * so a null matches only another null.
     */
    public final Integer arrivalRangeKm;
    public final Integer minSoc;
    public final Double energyKwh;
    public final Double consumption;
    public final Integer ascentM;
    /**
     * These Boolean flags have three states. In hashCode a null adds 0, true adds 1231 and false
     * adds 1237, so unknown, yes and no all hash differently.
     */
    public final Boolean hasToll;
    public final Boolean hasHighway;
    public final Boolean hasFerry;
    /**
     * energy and maneuvers must be non-null, because equals and hashCode call them directly.
     */
    public final List<Double> energy;
    public final List<Maneuver> maneuvers;
    public final String routeId;

    public RoutePlan(double distanceKm, int driveMinutes, int chargeMinutes, int totalMinutes, int arrivalSoc, int rangeKm, List<RouteStop> stops, List<Pair<Double, Double>> geometry, String disclaimer, String attribution, String label, List<String> tags, Integer arrivalRangeKm, Integer minSoc, Double energyKwh, Double consumption, Integer ascentM, Boolean hasToll, Boolean hasHighway, Boolean hasFerry, List<Double> energy, List<Maneuver> maneuvers, String routeId) {
        this.distanceKm = distanceKm;
        this.driveMinutes = driveMinutes;
        this.chargeMinutes = chargeMinutes;
        this.totalMinutes = totalMinutes;
        this.arrivalSoc = arrivalSoc;
        this.rangeKm = rangeKm;
        this.stops = stops;
        this.geometry = geometry;
        this.disclaimer = disclaimer;
        this.attribution = attribution;
        this.label = label;
        this.tags = tags;
        this.arrivalRangeKm = arrivalRangeKm;
        this.minSoc = minSoc;
        this.energyKwh = energyKwh;
        this.consumption = consumption;
        this.ascentM = ascentM;
        this.hasToll = hasToll;
        this.hasHighway = hasHighway;
        this.hasFerry = hasFerry;
        this.energy = energy;
        this.maneuvers = maneuvers;
        this.routeId = routeId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof RoutePlan)) {
                return false;
            }
            RoutePlan routePlan = (RoutePlan) obj;
            if (Double.compare(this.distanceKm, routePlan.distanceKm) != 0 || this.driveMinutes != routePlan.driveMinutes || this.chargeMinutes != routePlan.chargeMinutes || this.totalMinutes != routePlan.totalMinutes || this.arrivalSoc != routePlan.arrivalSoc || this.rangeKm != routePlan.rangeKm || !this.stops.equals(routePlan.stops) || !this.geometry.equals(routePlan.geometry) || !this.disclaimer.equals(routePlan.disclaimer) || !this.attribution.equals(routePlan.attribution) || !this.label.equals(routePlan.label) || !this.tags.equals(routePlan.tags) || !Intrinsics.areEqual(this.arrivalRangeKm, routePlan.arrivalRangeKm) || !Intrinsics.areEqual(this.minSoc, routePlan.minSoc) || !Intrinsics.areEqual(this.energyKwh, routePlan.energyKwh) || !Intrinsics.areEqual(this.consumption, routePlan.consumption) || !Intrinsics.areEqual(this.ascentM, routePlan.ascentM) || !Intrinsics.areEqual(this.hasToll, routePlan.hasToll) || !Intrinsics.areEqual(this.hasHighway, routePlan.hasHighway) || !Intrinsics.areEqual(this.hasFerry, routePlan.hasFerry) || !this.energy.equals(routePlan.energy) || !this.maneuvers.equals(routePlan.maneuvers) || !Intrinsics.areEqual(this.routeId, routePlan.routeId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The first twelve fields, up to tags, fold into one nested expression. Primitives and
        // strings go through TextFormatter helpers with a factor of 31, while stops, geometry and
        // tags add their list hashes before the total is multiplied by 31.
        int tagsHash = (this.tags.hashCode() + TextFormatter.hashString(TextFormatter.hashString(TextFormatter.hashString((this.geometry.hashCode() + ((this.stops.hashCode() + TextFormatter.hashInt(this.rangeKm, TextFormatter.hashInt(this.arrivalSoc, TextFormatter.hashInt(this.totalMinutes, TextFormatter.hashInt(this.chargeMinutes, TextFormatter.hashInt(this.driveMinutes, Double.hashCode(this.distanceKm) * 31, 31), 31), 31), 31), 31)) * 31)) * 31, 31, this.disclaimer), 31, this.attribution), 31, this.label)) * 31;
        Integer arrivalRange = this.arrivalRangeKm;
        // Each optional field adds its hash, or 0 when null, and then the running total is
        // multiplied by 31. For example, a null arrivalRangeKm leaves tagsHash unchanged before
        // the multiply.
        int hash = (tagsHash + (arrivalRange == null ? 0 : arrivalRange.hashCode())) * 31;
        Integer lowestSoc = this.minSoc;
        hash = (hash + (lowestSoc == null ? 0 : lowestSoc.hashCode())) * 31;
        Double energyTotal = this.energyKwh;
        hash = (hash + (energyTotal == null ? 0 : energyTotal.hashCode())) * 31;
        Double consumptionRate = this.consumption;
        hash = (hash + (consumptionRate == null ? 0 : consumptionRate.hashCode())) * 31;
        Integer ascent = this.ascentM;
        hash = (hash + (ascent == null ? 0 : ascent.hashCode())) * 31;
        Boolean toll = this.hasToll;
        hash = (hash + (toll == null ? 0 : toll.hashCode())) * 31;
        Boolean highway = this.hasHighway;
        hash = (hash + (highway == null ? 0 : highway.hashCode())) * 31;
        Boolean ferry = this.hasFerry;
        hash = (hash + (ferry == null ? 0 : ferry.hashCode())) * 31;
        hash = (this.energy.hashCode() + hash) * 31;
        hash = (this.maneuvers.hashCode() + hash) * 31;
        String id = this.routeId;
        // routeId is added last without a further multiply, so a null id leaves the running total
        // as the hash.
        return hash + (id != null ? id.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RoutePlan(distanceKm=");
        sb.append(this.distanceKm);
        sb.append(", driveMinutes=");
        sb.append(this.driveMinutes);
        sb.append(", chargeMinutes=");
        sb.append(this.chargeMinutes);
        sb.append(", totalMinutes=");
        sb.append(this.totalMinutes);
        sb.append(", arrivalSoc=");
        sb.append(this.arrivalSoc);
        sb.append(", rangeKm=");
        sb.append(this.rangeKm);
        sb.append(", stops=");
        sb.append(this.stops);
        sb.append(", geometry=");
        sb.append(this.geometry);
        sb.append(", disclaimer=");
        sb.append(this.disclaimer);
        sb.append(", attribution=");
        sb.append(this.attribution);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", tags=");
        sb.append(this.tags);
        sb.append(", arrivalRangeKm=");
        sb.append(this.arrivalRangeKm);
        sb.append(", minSoc=");
        sb.append(this.minSoc);
        sb.append(", energyKwh=");
        sb.append(this.energyKwh);
        sb.append(", consumption=");
        sb.append(this.consumption);
        sb.append(", ascentM=");
        sb.append(this.ascentM);
        sb.append(", hasToll=");
        sb.append(this.hasToll);
        sb.append(", hasHighway=");
        sb.append(this.hasHighway);
        sb.append(", hasFerry=");
        sb.append(this.hasFerry);
        sb.append(", energy=");
        sb.append(this.energy);
        sb.append(", maneuvers=");
        sb.append(this.maneuvers);
        sb.append(", routeId=");
        // TextFormatter.appendAndBuild receives the builder, routeId and the closing parenthesis,
        // and its result is the returned string.
        return TextFormatter.appendAndBuild(sb, this.routeId, ")");
    }
}
