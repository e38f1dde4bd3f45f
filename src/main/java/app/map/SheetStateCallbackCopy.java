package app.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

/**
 * Copy of library code kept out of the build: the two material-library bottom-sheet callbacks
 * (BottomSheetDialog's and BottomSheetDragHandleView's) that the release build merged into
 * SheetStateCallback as its kinds 1 and default. Moved here unchanged; the library registers its
 * own.
 */
public final class SheetStateCallbackCopy extends f1.a_2 {

    public final int kind;
    public final Object target;

    public SheetStateCallbackCopy(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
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
