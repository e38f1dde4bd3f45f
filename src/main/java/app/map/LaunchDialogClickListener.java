/*
 * Dialog click handler that holds everything createWatch needs except the user's choice, so the
 * dialog only has to supply the clicked index.
 */
package app.map;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleCoroutineScope;

import app.station.Station;

public final class LaunchDialogClickListener implements DialogInterface.OnClickListener {
    public final LifecycleCoroutineScope scope;
    public final Station station;
    public final String topic;
    /**
     * Stored as the same array object and forwarded on each click without a copy, so later changes
     * made by the caller are seen.
     */
    public final int[] hours;
    public final Activity activity;
    /**
     * Like hours, kept and forwarded by reference.
     */
    public final String[] labels;

    public LaunchDialogClickListener(LifecycleCoroutineScope scope, Station station, String topic, int[] hours, Activity activity, String[] labels) {
        this.scope = scope;
        this.station = station;
        this.topic = topic;
        this.hours = hours;
        this.activity = activity;
        this.labels = labels;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Each click launches createWatch in scope with the chosen index together with the
        // values captured at construction.
        CreateWatchKt.launchCreateWatch(this.scope, this.station, this.topic, this.hours, which, this.activity, this.labels);
    }
}
