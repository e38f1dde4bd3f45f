package app.map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs when the place sheet of the osmdroid map is closed. Kind 1 clears the fragment's selected
 * station, so a data refresh no longer re-opens the sheet for it.
 */
public final class ClearSelectionAction implements Function0<Unit> {
    public final int kind;
    public final StationsMapFragment owner;

    public ClearSelectionAction(int kind, StationsMapFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke() {
        this.owner.selectedStation = null;
        return Unit.INSTANCE;
    }
}
