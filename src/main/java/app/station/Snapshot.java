/*
 * Immutable result of parsing a station snapshot: three timestamp strings kept as text, a station
 * count and the station list. stationCount is stored, compared and hashed as its own value;
 * nothing here ties it to stations.size(). equals delegates to List equality, so two snapshots
 * match only when their stations are pairwise equal in the same order.
 */
package app.station;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Snapshot {
    public final String generatedAt;
    public final String staticMaxUpdated;
    public final String dynamicMaxUpdated;
    public final int stationCount;
    public final List<Station> stations;

    public Snapshot(String generatedAt, String staticMaxUpdated, String dynamicMaxUpdated, int stationCount, List<Station> stations) {
        this.generatedAt = generatedAt;
        this.staticMaxUpdated = staticMaxUpdated;
        this.dynamicMaxUpdated = dynamicMaxUpdated;
        this.stationCount = stationCount;
        this.stations = stations;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Snapshot)) {
            return false;
        }
        Snapshot that = (Snapshot) other;
        if (!Intrinsics.areEqual(this.generatedAt, that.generatedAt)) return false;
        if (!Intrinsics.areEqual(this.staticMaxUpdated, that.staticMaxUpdated)) return false;
        if (!Intrinsics.areEqual(this.dynamicMaxUpdated, that.dynamicMaxUpdated)) return false;
        if (this.stationCount != that.stationCount) return false;
        return Intrinsics.areEqual(this.stations, that.stations);
    }

    /**
     * The three timestamps may be null and hash as 0, but stations is dereferenced and must be
     * non-null.
     */
    public int hashCode() {
        int result = (this.generatedAt == null ? 0 : this.generatedAt.hashCode()) * 31;
        int result2 = (result + (this.staticMaxUpdated == null ? 0 : this.staticMaxUpdated.hashCode())) * 31;
        int result3 = ((result2 + (this.dynamicMaxUpdated != null ? this.dynamicMaxUpdated.hashCode() : 0)) * 31) + this.stationCount;
        return (result3 * 31) + this.stations.hashCode();
    }

    public String toString() {
        return "Snapshot(generatedAt=" + this.generatedAt + ", staticMaxUpdated=" + this.staticMaxUpdated + ", dynamicMaxUpdated=" + this.dynamicMaxUpdated + ", stationCount=" + this.stationCount + ", stations=" + this.stations + ')';
    }
}
