package app.map;

import app.station.Station;

/** Ανοίγει τον σταθμό στο HomeFragment. */
public final class ActivityTask implements m2.a_2 {
    public final int mode;
    public final Station item;
    public final HomeFragment owner;

    public ActivityTask(HomeFragment owner, Station item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Object a() {
        // Every mode opens the same station and returns b2.h.a.
        switch (this.mode) {
            case 0:
                this.owner.openStation(this.item);
                return b2.h.a;
            case 1:
                this.owner.openStation(this.item);
                return b2.h.a;
            default:
                this.owner.openStation(this.item);
                return b2.h.a;
        }
    }
}
