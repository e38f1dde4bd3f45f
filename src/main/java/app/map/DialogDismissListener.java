/*
 * Closes the dialog whose button was tapped; every kind, listed or not, just dismisses, and kind
 * does not change the outcome.
 */
package app.map;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                dialog.dismiss(); return;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
