/*
 * Holds occupancy statistics as an immutable value: integer slot values, a current level, three
 * string lists for today, weekdays and weekends, a best hour with its level, and a flag for
 * whether there is enough data. equals, hashCode and toString each cover all eight fields in the
 * same order.
 */
package app.charge;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Occupancy {
    /**
     * Must also be non-null, because equals and hashCode call its methods directly.
     */
    public final List<Integer> slots;
    /**
     * now, bestHour and bestBusy may be null; equals compares them with Intrinsics.areEqual and
     * hashCode counts a null as 0.
     */
    public final Integer now;
    /**
     * Lists, so equality means the same elements in the same order. These must be non-null, since equals and hashCode call them directly.
     */
    public final List<String> todayBusy;
    public final List<String> weekdayBusy;
    public final List<String> weekendBusy;
    public final String bestHour;
    public final Integer bestBusy;
    public final boolean enoughData;

    public Occupancy(List<Integer> slots, Integer now, List<String> todayBusy, List<String> weekdayBusy, List<String> weekendBusy, String bestHour, Integer bestBusy, boolean enoughData) {
        this.slots = slots;
        this.now = now;
        this.todayBusy = todayBusy;
        this.weekdayBusy = weekdayBusy;
        this.weekendBusy = weekendBusy;
        this.bestHour = bestHour;
        this.bestBusy = bestBusy;
        this.enoughData = enoughData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Occupancy)) {
                return false;
            }
            Occupancy occupancy = (Occupancy) obj;
            // slots compares as a List, so the same slots in another order make two
            // occupancies unequal.
            if (!this.slots.equals(occupancy.slots) || !Intrinsics.areEqual(this.now, occupancy.now) || !this.todayBusy.equals(occupancy.todayBusy) || !this.weekdayBusy.equals(occupancy.weekdayBusy) || !this.weekendBusy.equals(occupancy.weekendBusy) || !Intrinsics.areEqual(this.bestHour, occupancy.bestHour) || !Intrinsics.areEqual(this.bestBusy, occupancy.bestBusy) || this.enoughData != occupancy.enoughData) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int slotsHash = this.slots.hashCode() * 31;
        Integer nowBusy = this.now;
        // A null now adds 0, the same as Integer 0, so the two hash alike even though equals tells
        // them apart.
        int hash = (slotsHash + (nowBusy == null ? 0 : nowBusy.hashCode())) * 31;
        hash = (this.todayBusy.hashCode() + hash) * 31;
        hash = (this.weekdayBusy.hashCode() + hash) * 31;
        hash = (this.weekendBusy.hashCode() + hash) * 31;
        String hour = this.bestHour;
        hash = (hash + (hour == null ? 0 : hour.hashCode())) * 31;
        Integer busy = this.bestBusy;
        hash = (hash + (busy != null ? busy.hashCode() : 0)) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping enoughData alone
        // changes the hash by 6.
        return Boolean.hashCode(this.enoughData) + hash;
    }

    @Override
    public final String toString() {
        return "Occupancy(slots=" + this.slots + ", now=" + this.now + ", todayBusy=" + this.todayBusy + ", weekdayBusy=" + this.weekdayBusy + ", weekendBusy=" + this.weekendBusy + ", bestHour=" + this.bestHour + ", bestBusy=" + this.bestBusy + ", enoughData=" + this.enoughData + ")";
    }
}
