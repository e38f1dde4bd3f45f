package app.map;

import android.app.Activity;

import app.station.Station;

/**
 * Defers a call to S0.f_2.I with the activity, station and lifecycle owner captured at
 * construction.
 */
public final class StationLoadAction implements m2.a_2 {
    public final Activity activity;
    public final Station station;
    public final androidx.lifecycle.p_2 lifecycleOwner;

    public StationLoadAction(Activity activity, Station station, androidx.lifecycle.p_2 lifecycleOwner) {
        this.activity = activity;
        this.station = station;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override // m2.a_2
    public final Object a() {
        S0.f_2.I(this.activity, this.station, this.lifecycleOwner);
        return b2.h.a;
    }
}
