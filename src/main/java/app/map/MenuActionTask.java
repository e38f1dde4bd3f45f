/*
 * Runs one settings action, chosen by mode, when invoked as a Kotlin Function0. Mode 0 opens the
 * vehicle screen, 1 flips the offline-map preference, 2 opens the ntfy subscription dialog, and
 * any other value opens the about screen. Modes 1 and 2 call populateContent on the host so the
 * settings rows reflect the change.
 */
package app.map;

import android.content.Context;
import android.content.Intent;

import gr.evveren.fortisi.ui.AboutActivity;
import gr.evveren.fortisi.ui.VehicleActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Actions of the settings screen, selected by mode
public final class MenuActionTask implements Function0<Unit> {
    public final int mode;

    public final SettingsFragment host;
    public final Context context;

    public MenuActionTask(SettingsFragment host, Context context, int mode) {
        this.mode = mode;

        this.host = host;
        this.context = context;
    }

    /**
     * This constructor always builds the offline-map toggle, mode 1.
     */
    public MenuActionTask(Context context, SettingsFragment host) {
        this.mode = 1;
        this.context = context;
        this.host = host;
    }

    @Override
    public final Unit invoke() {
        switch (mode) {
            case 0: {
                this.host.startActivity(new Intent(this.context, VehicleActivity.class));
                break;
            }
            case 1: {
                // toggle the offline map setting
                Context appContext = this.context;

                // Reads the current value, with false as the default, and writes its opposite, so
                // the first toggle turns the setting on. apply updates the in-memory preferences
                // at once, so populateContent below already reads the new value.
                boolean enabled = !appContext.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("map_offline", false);
                appContext.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("map_offline", enabled).apply();
                this.host.populateContent();

                break;
            }
            case 2: {
                SettingsFragment self = this.host;
                // Once subscribed, the rows are rebuilt (the watches row appears).
                AppDialogsKt.showNtfyDialog(self.requireActivity(),
                        NtfyTopicKt.loadNtfyTopic(this.context),
                        () -> {
                            self.populateContent();
                            return Unit.INSTANCE;
                        }
                );

                break;
            }
            default: {
                this.host.startActivity(new Intent(this.context, AboutActivity.class));

                break;
            }
        }

        return Unit.INSTANCE;
    }
}
