package app.map;

import android.app.Activity;
import android.content.DialogInterface;

import app.station.Station;

public final class LaunchDialogClickListener implements DialogInterface.OnClickListener {
    public final androidx.lifecycle.p_2 scope;
    public final Station station;
    public final String key;
    public final int[] indices;
    public final Activity activity;
    public final String[] items;

    public LaunchDialogClickListener(androidx.lifecycle.p_2 scope, Station station, String key, int[] indices, Activity activity, String[] items) {
        this.scope = scope;
        this.station = station;
        this.key = key;
        this.indices = indices;
        this.activity = activity;
        this.items = items;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Each click builds a new ShowErrorToast carrying the chosen index together with the
        // values captured at construction, and hands it to v2.s_2.h with scope.
        v2.s_2.h(this.scope, null, new ShowErrorToast(this.station, this.key, this.indices, which, this.activity, this.items, null), 3);
    }
}
