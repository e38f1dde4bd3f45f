/*
 * Handles taps on the place sheet's buttons and reads the selected station from the PlaceSheet at
 * click time rather than when the listener is created. The favourite, details, navigation,
 * charging-app and watch actions all use the PlaceSheet's owner fragment to get a context, an
 * activity or a lifecycle scope.
 */
package app.map;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.charge.ChargingNetworks;
import app.maps.AppState;
import app.station.Station;
import app.stations.StationNavigation;

import gr.evveren.fortisi.ui.StationDetailActivity;

/**
 * Bottom-sheet buttons by kind. Kind 0 hides the sheet; every other kind acts on
 * the selected station and does nothing when none is selected.
 */
public final class StationSheetClickListener implements View.OnClickListener {

    public final int kind;
    public final PlaceSheet owner;

    public StationSheetClickListener(PlaceSheet owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public void onClick(View view) {
        switch (kind) {
            case 0: {
                this.owner.behavior.setState(BottomSheetBehavior.STATE_HIDDEN); return;
            }
            case 1: {
                Station station = this.owner.selected;
                if (station == null) {

                } else {
                    // toggleFavorite returns true when the station was added, which picks between
                    // the two toast messages; the icon is refreshed from the station just before.
                    boolean added = AppState.repository().toggleFavorite(station.id);
                    this.owner.updateFavoriteIcon(station);
                    int msgRes = added ? 2131886310 : 2131886312;
                    Toast.makeText(this.owner.owner.requireContext(), msgRes, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                Station station2 = this.owner.selected;
                if (station2 == null) {

                } else {
                    Fragment host = this.owner.owner;
                    // This is the same detail launch as in the station list, keyed by station_id.
                    host.startActivity(new Intent(host.requireContext(), StationDetailActivity.class).putExtra("station_id", station2.id));
                }
                return;
            }
            case 3: {
                Station station3 = this.owner.selected;
                if (station3 == null) {

                } else {
                    StationNavigation.navigateToStation(this.owner.owner.requireActivity(), station3);
                }
                return;
            }
            case 4: {
                Station station4 = this.owner.selected;
                if (station4 == null) {

                } else {
                    // Only the station's operator is passed, so the app that opens depends on the
                    // network, not on the station.
                    ChargingNetworks.openChargingApp(this.owner.owner.requireContext(), station4.operator);
                }
                return;
            }
            default: {
                Station station5 = this.owner.selected;
                if (station5 == null) return;
                Fragment host2 = this.owner.owner;
                // The watch dialog gets the view lifecycle scope, so coroutines it starts there
                // are cancelled when the fragment's view is destroyed.
                AppDialogsKt.showWatchDialog(host2.requireActivity(), station5, LifecycleOwnerKt.getLifecycleScope(host2.getViewLifecycleOwner()));
            }
        }
    }
}
