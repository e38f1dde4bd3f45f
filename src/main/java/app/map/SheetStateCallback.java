/*
 * Reacts to bottom-sheet state changes: for kind 0, a sheet that becomes hidden clears the
 * PlaceSheet's selected station and then runs its onClosed callback. Other kinds, slides and the
 * private collapsed, expanded and hidden hooks do nothing.
 */
package app.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Sheet callback by kind. target is a PlaceSheet for kind 0; the library kinds are in
 * SheetStateCallbackCopy.
 */
public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final int kind;
    public final Object target;

    public SheetStateCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    private final void onSheetCollapsed(View bottomSheet) {
    }

    private final void onSheetExpanded(View bottomSheet) {
    }

    private final void onSheetHidden(View bottomSheet) {
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        switch (kind) {
            case 0: {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    PlaceSheet placeSheet = (PlaceSheet) target;
                    // selected is cleared before onClosed runs, so the callback and later sheet
                    // button clicks see no station, and StationSheetClickListener then ignores its
                    // station actions.
                    placeSheet.selected = null;
                    placeSheet.onClosed.invoke();
                }
                return;
            }
        }
    }
}
