/*
 * A Runnable that performs one deferred action on the view it was built with. Mode 0 starts a 700
 * ms fade to alpha 0.7, and every other mode asks the input method service to show the soft
 * keyboard for that view.
 */
package app.map;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Mode 0: σβήνει σταδιακά το view στο 70%· αλλιώς ανοίγει το πληκτρολόγιο γι' αυτό. */
public final class DelayedViewAction implements Runnable {
    public final View view;
    public final int mode;

    public DelayedViewAction(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.view.animate().alpha(0.7f).setDuration(700L);
                return;
            default:
                View view = this.view;
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
        }
    }
}
