package app.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;


/**
 * Map screen click handler: kind 0 centres on the user's location, asking for location
 * permission first when neither is granted; any other kind opens the map settings dialog.
 */
public final class LocateClickListener implements View.OnClickListener {
    public final int kind;
    public final MapFragment host;

    public LocateClickListener(MapFragment host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MapFragment host = this.host;
        switch (this.kind) {
            case 0:
                Context context = host.requireContext();
                // Either permission is enough. The request is made only when both checks return
                // PERMISSION_DENIED; otherwise the map centres right away.
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    host.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                } else {
                    host.centerOnLocation(true);
                }
                return;
            // Every kind other than 0 opens the settings dialog.
            default:
                MapSettings.showMapSettingsDialog(host.requireContext(), new MapPrefsCallback(0, host));
                return;
        }
    }
}
