package app.map;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleCoroutineScope;

import app.station.Station;

public final class LaunchDialogClickListener implements DialogInterface.OnClickListener {
    public final LifecycleCoroutineScope scope;
    public final Station station;
    public final String key;
    public final int[] indices;
    public final Activity activity;
    public final String[] items;

    public LaunchDialogClickListener(LifecycleCoroutineScope scope, Station station, String key, int[] indices, Activity activity, String[] items) {
        this.scope = scope;
        this.station = station;
        this.key = key;
        this.indices = indices;
        this.activity = activity;
        this.items = items;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Each click launches createWatch in scope with the chosen index together with the
        // values captured at construction.
        CreateWatchKt.launchCreateWatch(this.scope, this.station, this.key, this.indices, which, this.activity, this.items);
    }
}
