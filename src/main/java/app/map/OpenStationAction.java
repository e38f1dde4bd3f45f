/*
 * Wraps a station and its HomeFragment as a no-argument Kotlin function, so a caller can open that
 * station later; invoke runs the action again each time it is called.
 */
package app.map;

import app.station.Station;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Ανοίγει τον σταθμό στο HomeFragment. */
public final class OpenStationAction implements Function0<Unit> {
    public final int mode;
    public final Station item;
    public final HomeFragment owner;

    /**
     * The parameter order differs from the field order: owner comes first, then the station, then
     * the mode.
     */
    public OpenStationAction(HomeFragment owner, Station item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Unit invoke() {
        // Every mode opens the same station and returns Unit.
        switch (this.mode) {
            case 0:
                this.owner.openStation(this.item);
                return Unit.INSTANCE;
            case 1:
                this.owner.openStation(this.item);
                return Unit.INSTANCE;
            default:
                this.owner.openStation(this.item);
                return Unit.INSTANCE;
        }
    }
}
