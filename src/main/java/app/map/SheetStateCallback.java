package app.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

/**
 * Sheet callback by kind. target is a PlaceSheet for kind 0, an f1.d_2 for kind 1, and a
 * BottomSheetDragHandleView otherwise.
 */
public final class SheetStateCallback extends f1.a_2 {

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

    /**
     * b does nothing for any kind.
     */
    @Override
    public final void b(View view) {
        switch (kind) {
            default: return;
        }
    }

    @Override
    public final void c(View bottomSheet, int newState) {
        switch (kind) {
            case 0: {
                // 5 is the bottom sheet's hidden state. The selection is cleared before onClosed
                // runs.
                if (newState == 5) {
                    PlaceSheet placeSheet = (PlaceSheet) target;
                    placeSheet.selected = null;
                    placeSheet.onClosed.a();
                }
                return;
            }
            case 1: {
                if (newState == 5) {
                    ((f1.d_2) target).cancel();
                }
                return;
            }
            default: {
                int i = BottomSheetDragHandleView.m;
                ((BottomSheetDragHandleView) target).d(newState);
            }
        }
    }
}
