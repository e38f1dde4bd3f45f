package app.map;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.charge.ChargingNetworks;
import app.maps.AppState;
import app.station.Station;
import app.stations.StationUtils;

import gr.evveren.fortisi.ui.StationDetailActivity;

/**
 * Bottom-sheet buttons by kind. Kind 0 passes 5 to the sheet behaviour; every other kind acts on
 * the selected station and does nothing when none is selected.
 */
public final class StationSheetClickListener implements View.OnClickListener {

    public final int kind;
    public final PlaceSheet owner;

    public StationSheetClickListener(PlaceSheet owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public void onClick(View it) {
        switch (kind) {
            case 0: {
                this.owner.behavior.K(5); return;
            }
            case 1: {
                Station station = this.owner.selected;
                if (station == null) {

                } else {
                    // true from toggleFavorite picks the first message. The icon is updated before
                    // the toast.
                    boolean added = AppState.getRepository().toggleFavorite(station.id);
                    this.owner.updateFavoriteIcon(station);
                    int msgRes = added ? 2131886310 : 2131886312;
                    Toast.makeText(this.owner.host.O(), msgRes, 0).show();
                }
                return;
            }
            case 2: {
                Station station2 = this.owner.selected;
                if (station2 == null) {

                } else {
                    m0.s_2 host = this.owner.host;
                    host.S(new Intent(host.O(), StationDetailActivity.class).putExtra("station_id", station2.id));
                }
                return;
            }
            case 3: {
                Station station3 = this.owner.selected;
                if (station3 == null) {

                } else {
                    StationUtils.navigateToStation(this.owner.host.N(), station3);
                }
                return;
            }
            case 4: {
                Station station4 = this.owner.selected;
                if (station4 == null) {

                } else {
                    // Only the station's operator is passed on.
                    ChargingNetworks.openChargingApp(this.owner.host.O(), station4.operator);
                }
                return;
            }
            default: {
                Station station5 = this.owner.selected;
                if (station5 == null) return;
                m0.s_2 host2 = this.owner.host;
                AppState.showChargeSummary(host2.N(), station5, androidx.lifecycle.N_2.d(host2.p()));
            }
        }
    }
}
