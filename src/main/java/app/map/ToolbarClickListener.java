/*
 * Handles clicks on the main screen's filter chips and buttons, with the effect chosen by action.
 * Filter toggles load the saved FilterState, save a changed copy and refresh the chips. They are
 * ignored while the activity's updatingChips flag is set. Other actions open filters, force a
 * refresh, reset all filters or toggle a charge type.
 */
package app.map;

import android.view.View;
import android.widget.Toast;

import gr.evveren.fortisi.ui.MainActivity;
import app.maps.AppState;
import app.station.FilterState;
import app.station.StationRepository;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity m = this.activity;
                if (!m.updatingChips) {
                    FilterState f = AppState.repository().loadFilters();
                    // Flips onlyAvailable. copy's last argument controls which of the
                    // other arguments are used.
                    AppState.repository().saveFilters(FilterState.copy(f, false, false, 0, !f.onlyAvailable, 0, 2015));
                    m.updateChips();
                    return;
                }
                return;
            case 1:
                MainActivity m2 = this.activity;
                if (!m2.updatingChips) {
                    // The distance filter needs a known location; without one, a long toast is
                    // shown and the filters stay as they were. Otherwise a limit of 0 or less
                    // becomes 10 and any positive limit becomes 0.
                    if (AppState.repository().location == null) {
                        Toast.makeText(m2, 2131886330, Toast.LENGTH_LONG).show();
                    } else {
                        FilterState f2 = AppState.repository().loadFilters();
                        boolean enabled2 = f2.maxDistanceKm <= 0 ? true : false;
                        AppState.repository().saveFilters(FilterState.copy(f2, false, false, 0, false, enabled2 ? 10 : 0, 1791));
                        m2.updateChips();
                    }
                    return;
                }
                return;
            // Actions 2 and 4 have the same effect.
            case 2:
                this.activity.showFilters();
                return;
            case 3:
                this.activity.refreshData(true);
                return;
            case 4:
                this.activity.showFilters();
                return;
            case 5:
                MainActivity m3 = this.activity;
                StationRepository rep = AppState.repository();
                // Reset clears the saved viewport and saves a default FilterState. Unlike the
                // toggles, it runs even while updatingChips is set.
                rep.viewport = null;
                rep.saveFilters(new FilterState());
                m3.updateChips();
                return;
            case 6:
                this.activity.toggleChargeType(true);
                return;
            case 7:
                this.activity.toggleChargeType(false);
                return;
            default:
                MainActivity m4 = this.activity;
                if (!m4.updatingChips) {
                    FilterState f3 = AppState.repository().loadFilters();
                    // Minimum power switches between 0 and 50: 50 or more becomes 0, and anything
                    // lower becomes 50, so 22 becomes 50.
                    AppState.repository().saveFilters(FilterState.copy(f3, false, false, f3.minPowerKw >= 50 ? 0 : 50, false, 0, 2043));
                    m4.updateChips();
                    return;
                }
                return;
        }
    }
}
