/*
 * Immutable station record with location, operator, capability, point counts, pricing, opening,
 * media and per-EVSE data, plus a mutable searchText. applyEvseStatuses is the one method that
 * derives a new Station: it overlays a map of live statuses on the EVSE list and returns a copy
 * whose four point counts and status string are recomputed from that list, leaving every other
 * field as it was. equals and hashCode cover every field but searchText in declaration order, and
 * toString lists the same fields.
 */
package app.station;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable apart from searchText, which starts empty and is left out of equals, hashCode and toString.
 * Two stations that differ only in searchText are equal.
 */
public final class Station {
    /**
     * hashCode dereferences id and name, so neither may be null.
     */
    public final String id;
    public final String name;
    public final String address;
    public final String city;
    public final String region;
    public final String postalCode;
    /**
     * Coordinates compare with Double.compare in equals, so NaN matches NaN and 0.0 differs from
     * -0.0, in line with Double.hashCode.
     */
    public final double lat;
    public final double lon;
    public final String operator;
    public final String owner;
    public final String suboperator;
    /**
     * Boxed, so null stays distinct from 0.0; equals and hashCode handle null.
     */
    public final Double powerMaxKw;
    public final boolean ac;
    public final boolean dc;
    /**
     * Must be non-null, since hashCode calls its hashCode; applyEvseStatuses passes the same list
     * reference to the new Station.
     */
    public final List<String> standards;
    /**
     * Left untouched by applyEvseStatuses, which recomputes the next four from the EVSE list;
     * after that call those four sum to evses.size(), whatever points holds.
     */
    public final int points;
    public final int availablePoints;
    public final int chargingPoints;
    public final int outOfOrderPoints;
    /**
     * Counts EVSEs whose status matched none of the recognised strings; when it equals the EVSE
     * count, applyEvseStatuses sets status to UNKNOWN.
     */
    public final int unknownPoints;
    /**
     * After applyEvseStatuses this is one of UNKNOWN, AVAILABLE, PARTIAL, OCCUPIED or
     * OUT_OF_ORDER; hashCode needs it non-null.
     */
    public final String status;
    public final boolean hasDynamic;
    /**
     * Three nullable Price values compared with Price.equals; a non-null one must have currency
     * and unit set before this Station is hashed.
     */
    public final Price price;
    public final Price priceAdHoc;
    public final Price priceDefault;
    public final String priceSource;
    public final String priceUpdated;
    public final boolean freeConfirmed;
    /**
     * Like tariffs and evses, hashed without a null check, so it must be non-null.
     */
    public final List<String> tariffTypes;
    public final boolean extraTimeCharge;
    public final boolean extraParkingCharge;
    /**
     * Boxed Boolean, so null is a third state besides true and false.
     */
    public final Boolean opening247;
    public final String openingHours;
    public final String imageUrl;
    public final String imageLicense;
    public final List<Tariff> tariffs;
    public final String parkingType;
    public final String directions;
    public final String updated;
    /**
     * The only list applyEvseStatuses replaces; every EVSE the status map does not cover needs a
     * non-null status, because that method calls equals on it and switches on it.
     */
    public final List<Evse> evses;
    /**
     * This is not copied by applyEvseStatuses. The returned station gets a fresh empty searchText from
     * the constructor.
     */
    public String searchText;

    public Station(String id, String name, String address, String city, String region, String postalCode, double lat, double lon, String operator, String owner, String suboperator, Double powerMaxKw, boolean ac, boolean dc, List<String> standards, int points, int availablePoints, int chargingPoints, int outOfOrderPoints, int unknownPoints, String status, boolean hasDynamic, Price price, Price priceAdHoc, Price priceDefault, String priceSource, String priceUpdated, boolean freeConfirmed, List<String> tariffTypes, boolean extraTimeCharge, boolean extraParkingCharge, Boolean opening247, String openingHours, String imageUrl, String imageLicense, List<Tariff> tariffs, String parkingType, String directions, String updated, List<Evse> evses) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.lat = lat;
        this.lon = lon;
        this.operator = operator;
        this.owner = owner;
        this.suboperator = suboperator;
        this.powerMaxKw = powerMaxKw;
        this.ac = ac;
        this.dc = dc;
        this.standards = standards;
        this.points = points;
        this.availablePoints = availablePoints;
        this.chargingPoints = chargingPoints;
        this.outOfOrderPoints = outOfOrderPoints;
        this.unknownPoints = unknownPoints;
        this.status = status;
        this.hasDynamic = hasDynamic;
        this.price = price;
        this.priceAdHoc = priceAdHoc;
        this.priceDefault = priceDefault;
        this.priceSource = priceSource;
        this.priceUpdated = priceUpdated;
        this.freeConfirmed = freeConfirmed;
        this.tariffTypes = tariffTypes;
        this.extraTimeCharge = extraTimeCharge;
        this.extraParkingCharge = extraParkingCharge;
        this.opening247 = opening247;
        this.openingHours = openingHours;
        this.imageUrl = imageUrl;
        this.imageLicense = imageLicense;
        this.tariffs = tariffs;
        this.parkingType = parkingType;
        this.directions = directions;
        this.updated = updated;
        this.evses = evses;
        this.searchText = "";
    }

    // Applies live EVSE statuses (keyed by EVSE id) and recomputes the point counts and overall status.
    public final Station applyEvseStatuses(HashMap evseMap) {
        int unknown;
        int outOfOrder;
        int charging;
        int available;
        // An empty map returns this same instance, so searchText survives; any non-empty map, even
        // one matching no EVSE id, builds a new Station with recomputed counts and an empty
        // searchText.
        if (evseMap.isEmpty()) {
            return this;
        }
        List currentEvses = this.evses;
        // Sized to the EVSE list; the new list keeps the original order.
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(currentEvses, 10));
        for (Object item : currentEvses) {
            Evse evse = (Evse) item;
            String newStatus = (String) evseMap.get(evse.id);
            if (newStatus == null) {
                newStatus = evse.status;
            }
            // Unchanged EVSEs are reused as the same instance; only an EVSE whose status actually
            // differs is rebuilt, with its other fields carried over.
            if (!newStatus.equals(evse.status)) {
                evse = new Evse(evse.id, newStatus, evse.power, evse.standards, evse.acdc, evse.connectors, evse.updated);
            }
            destination.add(evse);
        }
        List updatedEvses = (List) destination;
        // Counting runs over the merged list, so the counts reflect the new statuses, not the old
        // ones.
        Iterator it = updatedEvses.iterator();
        int availableCount = 0;
        int chargingCount = 0;
        int outOfOrderCount = 0;
        int unknownCount = 0;
        while (it.hasNext()) {
            Evse evse = (Evse) it.next();
            // Statuses match exactly, case included; OUTOFORDER, INOPERATIVE and BLOCKED all count
            // as out of order, and any other string, including lower-case forms of these, counts
            // as unknown.
            switch (evse.status) {
                case "AVAILABLE":
                    available = availableCount + 1;
                    charging = chargingCount;
                    outOfOrder = outOfOrderCount;
                    unknown = unknownCount;
                    break;
                case "CHARGING":
                    charging = chargingCount + 1;
                    available = availableCount;
                    outOfOrder = outOfOrderCount;
                    unknown = unknownCount;
                    break;
                case "OUTOFORDER":
                case "INOPERATIVE":
                case "BLOCKED":
                    outOfOrder = outOfOrderCount + 1;
                    available = availableCount;
                    charging = chargingCount;
                    unknown = unknownCount;
                    break;
                default:
                    unknown = unknownCount + 1;
                    available = availableCount;
                    charging = chargingCount;
                    outOfOrder = outOfOrderCount;
                    break;
            }
            // Each branch raises one counter and copies the other three, so every EVSE is counted
            // exactly once.
            availableCount = available;
            chargingCount = charging;
            outOfOrderCount = outOfOrder;
            unknownCount = unknown;
        }
        // Empty list or all unknown gives UNKNOWN; some available with none charging or out of
        // order gives AVAILABLE, unknowns being ignored; otherwise any available gives PARTIAL,
        // then any charging gives OCCUPIED, then any out of order gives OUT_OF_ORDER. Example:
        // AVAILABLE, CHARGING, BLOCKED counts 1/1/1/0 and gives PARTIAL; CHARGING plus an
        // unrecognised status counts 0/1/0/1 and gives OCCUPIED; AVAILABLE plus an unrecognised
        // status gives AVAILABLE.
        String status = (updatedEvses.size() == 0 || unknownCount == updatedEvses.size()) ? "UNKNOWN" : (availableCount <= 0 || chargingCount != 0 || outOfOrderCount != 0) ? availableCount > 0 ? "PARTIAL" : chargingCount > 0 ? "OCCUPIED" : outOfOrderCount > 0 ? "OUT_OF_ORDER" : "UNKNOWN" : "AVAILABLE";
        // Every field but the four counts, status and evses is passed through by reference,
        // including standards, tariffs and the Price objects.
        return new Station(this.id, this.name, this.address, this.city, this.region, this.postalCode, this.lat, this.lon, this.operator, this.owner, this.suboperator, this.powerMaxKw, this.ac, this.dc, this.standards, this.points, availableCount, chargingCount, outOfOrderCount, unknownCount, status, this.hasDynamic, this.price, this.priceAdHoc, this.priceDefault, this.priceSource, this.priceUpdated, this.freeConfirmed, this.tariffTypes, this.extraTimeCharge, this.extraParkingCharge, this.opening247, this.openingHours, this.imageUrl, this.imageLicense, this.tariffs, this.parkingType, this.directions, this.updated, updatedEvses);
    }

    /**
     * Compares all declared fields except searchText, in declaration order; lists and Prices use
     * their own equals, so evses compare element by element and in order.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Station)) {
            return false;
        }
        Station that = (Station) other;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.address, that.address)) return false;
        if (!Intrinsics.areEqual(this.city, that.city)) return false;
        if (!Intrinsics.areEqual(this.region, that.region)) return false;
        if (!Intrinsics.areEqual(this.postalCode, that.postalCode)) return false;
        if (Double.compare(this.lat, that.lat) != 0) return false;
        if (Double.compare(this.lon, that.lon) != 0) return false;
        if (!Intrinsics.areEqual(this.operator, that.operator)) return false;
        if (!Intrinsics.areEqual(this.owner, that.owner)) return false;
        if (!Intrinsics.areEqual(this.suboperator, that.suboperator)) return false;
        if (!Intrinsics.areEqual(this.powerMaxKw, that.powerMaxKw)) return false;
        if (this.ac != that.ac) return false;
        if (this.dc != that.dc) return false;
        if (!Intrinsics.areEqual(this.standards, that.standards)) return false;
        if (this.points != that.points) return false;
        if (this.availablePoints != that.availablePoints) return false;
        if (this.chargingPoints != that.chargingPoints) return false;
        if (this.outOfOrderPoints != that.outOfOrderPoints) return false;
        if (this.unknownPoints != that.unknownPoints) return false;
        if (!Intrinsics.areEqual(this.status, that.status)) return false;
        if (this.hasDynamic != that.hasDynamic) return false;
        if (!Intrinsics.areEqual(this.price, that.price)) return false;
        if (!Intrinsics.areEqual(this.priceAdHoc, that.priceAdHoc)) return false;
        if (!Intrinsics.areEqual(this.priceDefault, that.priceDefault)) return false;
        if (!Intrinsics.areEqual(this.priceSource, that.priceSource)) return false;
        if (!Intrinsics.areEqual(this.priceUpdated, that.priceUpdated)) return false;
        if (this.freeConfirmed != that.freeConfirmed) return false;
        if (!Intrinsics.areEqual(this.tariffTypes, that.tariffTypes)) return false;
        if (this.extraTimeCharge != that.extraTimeCharge) return false;
        if (this.extraParkingCharge != that.extraParkingCharge) return false;
        if (!Intrinsics.areEqual(this.opening247, that.opening247)) return false;
        if (!Intrinsics.areEqual(this.openingHours, that.openingHours)) return false;
        if (!Intrinsics.areEqual(this.imageUrl, that.imageUrl)) return false;
        if (!Intrinsics.areEqual(this.imageLicense, that.imageLicense)) return false;
        if (!Intrinsics.areEqual(this.tariffs, that.tariffs)) return false;
        if (!Intrinsics.areEqual(this.parkingType, that.parkingType)) return false;
        if (!Intrinsics.areEqual(this.directions, that.directions)) return false;
        if (!Intrinsics.areEqual(this.updated, that.updated)) return false;
        return Intrinsics.areEqual(this.evses, that.evses);
    }

    /**
     * Combines the same fields as equals with multiplier 31 and 0 for null references, so equal
     * stations hash alike whatever their searchText; id, name, standards, status, tariffTypes,
     * tariffs and evses are dereferenced and must be non-null.
     */
    public int hashCode() {
        int result = ((this.id.hashCode() * 31) + this.name.hashCode()) * 31;
        int result2 = ((((((((result + (this.address == null ? 0 : this.address.hashCode())) * 31) + (this.city == null ? 0 : this.city.hashCode())) * 31) + (this.region == null ? 0 : this.region.hashCode())) * 31) + (this.postalCode == null ? 0 : this.postalCode.hashCode())) * 31) + Double.hashCode(this.lat);
        int result3 = ((((((result2 * 31) + Double.hashCode(this.lon)) * 31) + (this.operator == null ? 0 : this.operator.hashCode())) * 31) + (this.owner == null ? 0 : this.owner.hashCode())) * 31;
        int result4 = (result3 + (this.suboperator == null ? 0 : this.suboperator.hashCode())) * 31;
        int result5 = ((((((result4 + (this.powerMaxKw == null ? 0 : this.powerMaxKw.hashCode())) * 31) + Boolean.hashCode(this.ac)) * 31) + Boolean.hashCode(this.dc)) * 31) + this.standards.hashCode();
        int result6 = ((((((((((result5 * 31) + this.points) * 31) + this.availablePoints) * 31) + this.chargingPoints) * 31) + this.outOfOrderPoints) * 31) + this.unknownPoints) * 31;
        int result7 = (((result6 + this.status.hashCode()) * 31) + Boolean.hashCode(this.hasDynamic)) * 31;
        int result8 = ((result7 + (this.price == null ? 0 : this.price.hashCode())) * 31) + (this.priceAdHoc == null ? 0 : this.priceAdHoc.hashCode());
        int result9 = ((result8 * 31) + (this.priceDefault == null ? 0 : this.priceDefault.hashCode())) * 31;
        int result10 = ((result9 + (this.priceSource == null ? 0 : this.priceSource.hashCode())) * 31) + (this.priceUpdated == null ? 0 : this.priceUpdated.hashCode());
        int result11 = (((((((((result10 * 31) + Boolean.hashCode(this.freeConfirmed)) * 31) + this.tariffTypes.hashCode()) * 31) + Boolean.hashCode(this.extraTimeCharge)) * 31) + Boolean.hashCode(this.extraParkingCharge)) * 31) + (this.opening247 == null ? 0 : this.opening247.hashCode());
        int result12 = ((((result11 * 31) + (this.openingHours == null ? 0 : this.openingHours.hashCode())) * 31) + (this.imageUrl == null ? 0 : this.imageUrl.hashCode())) * 31;
        int result13 = ((result12 + (this.imageLicense == null ? 0 : this.imageLicense.hashCode())) * 31) + this.tariffs.hashCode();
        int result14 = ((((((result13 * 31) + (this.parkingType == null ? 0 : this.parkingType.hashCode())) * 31) + (this.directions == null ? 0 : this.directions.hashCode())) * 31) + (this.updated == null ? 0 : this.updated.hashCode())) * 31;
        return result14 + this.evses.hashCode();
    }

    /**
     * Prints every field except searchText; nested lists and Price values appear through their own
     * toString.
     */
    public String toString() {
        return "Station(id=" + this.id + ", name=" + this.name + ", address=" + this.address + ", city=" + this.city + ", region=" + this.region + ", postalCode=" + this.postalCode + ", lat=" + this.lat + ", lon=" + this.lon + ", operator=" + this.operator + ", owner=" + this.owner + ", suboperator=" + this.suboperator + ", powerMaxKw=" + this.powerMaxKw + ", ac=" + this.ac + ", dc=" + this.dc + ", standards=" + this.standards + ", points=" + this.points + ", availablePoints=" + this.availablePoints + ", chargingPoints=" + this.chargingPoints + ", outOfOrderPoints=" + this.outOfOrderPoints + ", unknownPoints=" + this.unknownPoints + ", status=" + this.status + ", hasDynamic=" + this.hasDynamic + ", price=" + this.price + ", priceAdHoc=" + this.priceAdHoc + ", priceDefault=" + this.priceDefault + ", priceSource=" + this.priceSource + ", priceUpdated=" + this.priceUpdated + ", freeConfirmed=" + this.freeConfirmed + ", tariffTypes=" + this.tariffTypes + ", extraTimeCharge=" + this.extraTimeCharge + ", extraParkingCharge=" + this.extraParkingCharge + ", opening247=" + this.opening247 + ", openingHours=" + this.openingHours + ", imageUrl=" + this.imageUrl + ", imageLicense=" + this.imageLicense + ", tariffs=" + this.tariffs + ", parkingType=" + this.parkingType + ", directions=" + this.directions + ", updated=" + this.updated + ", evses=" + this.evses + ')';
    }
}
