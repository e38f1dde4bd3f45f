/*
 * Reacts to a checked-state change in one of three ways chosen by kind. Kinds 0 and 1 store the
 * new state as a boolean preference through the Context target. Any other kind treats the target
 * as a Chip and passes the change first to its group, then to the chip's own listener.
 */
package app.map;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import adapters.ListenerAdapter;
import checkable.CheckGroup;
import checkable.CheckedStateListener;
import checks.NullChecks;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Kinds 0 and 1 write to the same preferences file in mode 0, which is private, under
        // different keys. apply() updates the in-memory value at once and writes to disk later.
        switch (this.kind) {
            case 0:
                Context ctx = (Context) this.target;
                NullChecks.checkParameter(ctx, "context");
                ctx.getSharedPreferences("fortisi", 0).edit().putBoolean("nav_cameras", z).apply();
                return;
            case 1:
                Context ctx2 = (Context) this.target;
                NullChecks.checkParameter(ctx2, "context");
                ctx2.getSharedPreferences("fortisi", 0).edit().putBoolean("nav_signals", z).apply();
                return;
            default:
                // The group's check or uncheck returns whether the selection changed, and the
                // group is told to notify only when it did. uncheck also receives the group's
                // selectionRequired flag. The chip's own listener is called afterwards, whether or
                // not the group changed, and is skipped when absent.
                Chip chip = (Chip) this.target;
                CheckedStateListener stateListener = chip.j;
                if (stateListener != null) {
                    CheckGroup group = (CheckGroup) ((ListenerAdapter) stateListener).group;
                    boolean changing = z ? group.check(chip) : group.uncheck(chip, group.selectionRequired);
                    if (changing) {
                        group.notifyChanged();
                    }
                }
                CompoundButton.OnCheckedChangeListener listener = chip.i;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, z);
                }
                return;
        }
    }
}
