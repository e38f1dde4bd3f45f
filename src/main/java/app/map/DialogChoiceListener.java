/*
 * Reacts to a choice in one of several dialogs. kind selects the branch, and target and data carry
 * what that branch needs; which is the tapped index and picks the chosen entry from data for kinds
 * 0, 1, 2 and 4. Kinds 0 and 2 save and apply a theme mode, 1 saves a sort order and refreshes the
 * visible fragment, 3 starts a route search from a text field, 4 passes the chosen item to a
 * callback, and any other value records a subscription and runs a follow-up action.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import app.format.StationFormatter;
import app.maps.AppState;
import app.station.SortOrder;
import app.station.StationRepository;

import gr.evveren.fortisi.ui.AboutActivity;
import gr.evveren.fortisi.ui.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Handles a dialog choice by kind. data must match: int[] for 0 and 2, SortOrder[] for 1,
 * TextInputEditText for 3, ArrayList for 4, Function0 otherwise.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * Cast per kind: AboutActivity for 0, MainActivity for 1, a Context for 2, RouteFragment for
     * 3, Function1 for 4 and an Activity otherwise; a mismatch throws ClassCastException on click.
     */
    public final Object target;
    public final Object data;

    public DialogChoiceListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    public void onClick(DialogInterface dialog, int which) {
        Object data = this.data;
        Object context = this.target;
        switch (kind) {
            case 0: {
                // which indexes the array whose labels were shown, so tapping the second label in
                // the About theme list saves mode 1.
                int mode = ((int[]) data)[which];
                AboutActivity activity = (AboutActivity) context;
                activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putInt("theme_mode", mode).apply();
                StationFormatter.setThemeMode(mode);
                dialog.dismiss();
                Toast.makeText(activity, 2131886765 /* R.string.theme_changed */, Toast.LENGTH_SHORT).show();
                // Recreating makes the activity redraw under the new mode; kind 2 skips this step.
                activity.recreate();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) context;
                activity.getClass();
                StationRepository repository = AppState.repository();
                SortOrder order = ((SortOrder[]) data)[which];
                // The enum constant's name is stored as a string, and notifyListeners then tells
                // registered listeners such as the station list to reload.
                repository.prefs.edit().putString("sort_order", order.name()).apply();
                repository.notifyListeners();
                dialog.dismiss();
                Fragment visible = activity.findVisibleFragment();
                if (visible != null) MainActivity.refreshFragment(visible);
                return;
            }
            case 2: {
                int mode = ((int[]) data)[which];
                Context context2 = (Context) context;
                context2.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putInt("theme_mode", mode).apply();
                StationFormatter.setThemeMode(mode);
                dialog.dismiss();
                Toast.makeText(context2, 2131886765 /* R.string.theme_changed */, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                Editable editable = ((TextInputEditText) data).getText();
                // A null Editable becomes an empty query rather than a null argument to search.
                String queryValue = editable != null ? editable.toString() : null;
                if (queryValue == null) queryValue = "";
                RouteFragment fragment = (RouteFragment) context;
                fragment.search(queryValue, new InputCallback(fragment, 1));
                return;
            }
            case 4: {
                Object item = ((ArrayList) data).get(which);
                ((Function1) context).invoke(item);
                return;
            }
            default: {
                Context context3 = (Activity) context;
                context3.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("ntfy_subscribed", true).apply();
                ((Function0) data).invoke();
            }
        }
    }
}
