/*
 * Handles a dialog button press with one of four actions picked by mode: forgetting the stored car
 * code and refreshing the visible tab, closing the navigation screen, clearing a route's start
 * place, or opening the app package download in a browser. Apart from mode and target the listener
 * keeps no state. The target is cast only when the button is pressed, so a target of the wrong
 * type for its mode fails then with ClassCastException, not at construction.
 */
package app.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.charge.ChargeCache;
import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.MainActivity;
import gr.evveren.fortisi.ui.NavigationActivity;

/**
 * Dispatches on mode, and the type of target depends on it. Mode 0 uses a MainActivity, 1 a
 * NavigationActivity and 2 a RouteFragment. Any other value uses an Activity.
 */
public final class AlertActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    public AlertActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                Context context = (MainActivity) this.target;
                // Writing null for "code" removes that key from the "fortisi_car" preferences, and
                // apply() saves it in the background.
                context.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).edit().putString("code", null).apply();
                // The cached charge data is cleared as well, so nothing kept under the removed
                // code stays in ChargeCache.
                ChargeCache.cached = null;
                // The car card of the visible dashboard or settings tab follows at once.
                Fragment shown = ((MainActivity) this.target).findVisibleFragment();
                if (shown instanceof HomeFragment || shown instanceof SettingsFragment) shown.onHiddenChanged(false);
                break;
            case 1:
                ((NavigationActivity) this.target).finish();
                break;
            case 2:
                RouteFragment routeFragment = (RouteFragment) this.target;
                routeFragment.fromPlace = null;
                routeFragment.updateFromButton();
                break;
            default:
                // The replace call swaps the trailing "-version.json" for ".apk", so the same base
                // name gives the package link rather than the version file.
                String replace = "https://downloads.example/apk/fortisi-elladas-version.json".replace("-version.json", ".apk");
                Activity activity = (Activity) this.target;
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(replace)));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(activity, R.string.cannot_open_browser, Toast.LENGTH_SHORT).show();
                } catch (Exception unused2) {
                    Toast.makeText(activity, R.string.cannot_open_browser, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
