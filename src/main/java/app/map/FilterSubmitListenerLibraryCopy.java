package app.map;

import android.app.Dialog;

// Library code (Material BottomSheetDialogFragment.dismiss: tryDismissWithAnimation, DialogFragment.dismissInternal) that R8 inlined into FilterSubmitListener; kept unchanged, out of the build.
final class FilterSubmitListenerLibraryCopy {
    void dismiss(FilterFragment fragment) {
                Dialog state = this.fragment.f0;
                if (state instanceof f1.d_2) {
                    f1.d_2 bottomSheet = (f1.d_2) state;
                    if (bottomSheet.f == null) bottomSheet.h();
                    if (bottomSheet.f.I) {}
                }
                this.fragment.T(false, false);
    }
}
