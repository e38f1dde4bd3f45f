package app.map;

import android.app.Activity;

import androidx.lifecycle.LifecycleCoroutineScope;

import app.station.Station;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Defers a call to S0.f_2.I with the activity, station and lifecycle owner captured at
 * construction.
 */
public final class StationLoadAction implements Function0<Unit> {
    public final Activity activity;
    public final Station station;
    public final LifecycleCoroutineScope lifecycleOwner;

    public StationLoadAction(Activity activity, Station station, LifecycleCoroutineScope lifecycleOwner) {
        this.activity = activity;
        this.station = station;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public final Unit invoke() {
        AppDialogsKt.showWatchDialog(this.activity, this.station, this.lifecycleOwner);
        return Unit.INSTANCE;
    }
}
