/*
 * Runs the stored action on every click; kind is kept, but every value, including 0 to 2, takes
 * the same path, so the behaviour comes only from the Function0 passed in.
 */
package app.map;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Function0 action;

    public ActionClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    public void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default: {
                action.invoke();
            }
        }
    }
}
