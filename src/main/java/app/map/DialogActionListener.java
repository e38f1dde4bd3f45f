/*
 * Handles a dialog button press in one of three ways chosen by mode, and the types held in target,
 * extra and extraTwo depend on that mode. Mode 0 reads a car code from a text field, stores it
 * trimmed and starts a check of it. Mode 1 stores the map engine the user picked by index and
 * redraws the settings screen. Any other mode starts deleting a watch at the picked index. The
 * objects are cast only when the button is pressed, so wrong types show up then.
 */
package app.map;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;

import gr.evveren.fortisi.ui.MainActivity;

import app.charge.ChargeCache;

import java.util.List;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object extraTwo;

    /**
     * Unlike AlertActionListener, mode is the last constructor argument here.
     */
    public DialogActionListener(Object target, Object extra, Object extraTwo, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = null;
        switch (mode) {
            case 0:
                TextInputEditText textInput = (TextInputEditText) this.target;
                MainActivity activity2 = (MainActivity) this.extra;
                MainActivity activity3 = (MainActivity) this.extraTwo;
                Editable text = textInput.getText();
                String input = text != null ? text.toString() : null;
                // A null Editable becomes an empty string. For example, " AB12 " is stored as
                // "AB12", while "   " trims to empty, so nothing is saved and no check starts.
                String code = (input == null ? "" : input).trim();
                if (code.length() != 0) {
                    activity2.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).edit().putString("code", code.trim()).apply();
                    // The cached charge data is dropped because it belonged to the previous code.
                    ChargeCache.cached = null;
                    CarCodeCheckKt.launchCarCodeCheck(activity2, activity3);
                    break;
                }
                break;
            case 1:
                // The index of the tapped item is used on the array in extra, so that array must
                // be the one the list was built from.
                String engine = ((String[]) this.extra)[which];
                Context context = (Context) this.target;
                context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putString("map_engine", engine).apply();
                ((Context) this.target).getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("google_map_failed", false).apply();
                SettingsFragment settingsFragment = (SettingsFragment) this.extraTwo;
                FragmentActivity host = settingsFragment.getActivity();
                // getActivity() returns null when the fragment is detached, and then activity
                // stays null and no map fragments are removed.
                if (host instanceof MainActivity) {
                    activity = (MainActivity) host;
                }
                if (activity != null) {
                    activity.removeMapFragments();
                }
                dialog.dismiss();
                // The settings content is redrawn after the dismiss, so it shows the engine that
                // was just stored.
                settingsFragment.populateContent();
                break;
            default:
                // The tapped index is passed along with the list in extraTwo. The work runs under
                // the settings fragment's view lifecycle owner.
                DeleteWatchKt.launchDeleteWatch(((SettingsFragment) this.target).getViewLifecycleOwner(), (Context) this.extra, (List) this.extraTwo, which);
                break;
        }
    }
}
