/*
 * Action 0 passes the station's operator to ChargingNetworks.openChargingApp. Any other action
 * opens the watch dialog for the station, with its work running in the activity's lifecycle scope.
 */
package app.map;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import app.charge.ChargingNetworks;
import app.station.Station;
import gr.evveren.fortisi.ui.StationDetailActivity;

/**
 * Click handler on the station detail screen: opens the charging app of the station's operator,
 * or starts the station action of the app state.
 */
public final class StationActionClickListener implements View.OnClickListener {
    public final int action;
    public final StationDetailActivity activity;
    public final Station station;

    public StationActionClickListener(StationDetailActivity activity, Station station, int i) {
        action = i;
        this.activity = activity;
        this.station = station;
    }

    @Override
    public final void onClick(View view) {
        Station it;
        switch (action) {
            case 0:
                StationDetailActivity activity2 = this.activity;
                it = this.station;
                // The operator field is passed as it is, including when it is null or blank.
                ChargingNetworks.openChargingApp(activity2, it.operator);
                return;
            default:
                StationDetailActivity activity = this.activity;
                Station it2 = this.station;
                // lifecycleScope is cancelled when the activity is destroyed, so coroutines
                // launched from the dialog end with the screen.
                AppDialogsKt.showWatchDialog(activity, it2, LifecycleOwnerKt.getLifecycleScope(activity));
                return;
        }
    }
}
