/*
 * Its invoke returns Unit after the dialog call, so it fits wherever a Kotlin no-argument callback
 * is expected. The three references stay held until the action itself is dropped.
 */
package app.map;

import android.app.Activity;

import androidx.lifecycle.LifecycleCoroutineScope;

import app.station.Station;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Defers a call to showWatchDialog with the activity, station and scope captured at
 * construction.
 */
public final class StationLoadAction implements Function0<Unit> {
    public final Activity activity;
    public final Station station;
    public final LifecycleCoroutineScope lifecycleScope;

    public StationLoadAction(Activity activity, Station station, LifecycleCoroutineScope lifecycleScope) {
        this.activity = activity;
        this.station = station;
        this.lifecycleScope = lifecycleScope;
    }

    @Override
    public final Unit invoke() {
        // Each invoke shows the dialog again; repeated calls are not guarded against.
        AppDialogsKt.showWatchDialog(this.activity, this.station, this.lifecycleScope);
        return Unit.INSTANCE;
    }
}
