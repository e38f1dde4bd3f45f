/*
 * Routes the main activity's toolbar menu, bottom navigation and fragment results to calls on
 * MainActivity. A fragment result refreshes the filter chips and then the visible fragment, and a
 * navigation selection shows the chosen tab. Toolbar items open filters, open a sort dialog,
 * locate on the map, force a data refresh or start the about screen.
 */
package app.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;

import app.maps.AppState;
import app.station.SortOrder;

import gr.evveren.fortisi.ui.AboutActivity;
import gr.evveren.fortisi.ui.MainActivity;

import kotlin.collections.ArraysKt;

public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, NavigationBarView.OnItemSelectedListener, FragmentResultListener {
    public final MainActivity activity;

    public MainMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        MainActivity mainActivity = activity;
        mainActivity.updateChips();
        Fragment base = mainActivity.findVisibleFragment();
        if (base != null) {
            MainActivity.refreshFragment(base);
        }
    }

    // The selected tab is shown, and the item becomes the selected one.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.showTab(item.getItemId());
        return true;
    }

    /**
     * Toolbar menu: filters, sort, locate, refresh and about. An unrecognised item id reports the
     * event as unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        int itemId = menuItem.getItemId();
        // The ids are matched in a nested chain. 2131296321 opens filters, 2131296329 the sort
        // dialog, 2131296310 locate, 2131296328 a forced refresh and 2131296309 the about screen;
        // any other id returns false.
        if (itemId != 2131296321) {
            if (itemId == 2131296329) {
                String[] labels = {mainActivity.getString(2131886724), mainActivity.getString(2131886725), mainActivity.getString(2131886727), mainActivity.getString(2131886728), mainActivity.getString(2131886726)};
                // labels and orders are parallel arrays and must stay in the same order; index 2,
                // for example, is both the third label and POWER. A stored order that is not in
                // the array makes indexOf return -1, so index 0, DC_DISTANCE, is preselected.
                final SortOrder[] orders = {SortOrder.DC_DISTANCE, SortOrder.DISTANCE, SortOrder.POWER, SortOrder.PRICE, SortOrder.NAME};
                int checkedIndex = ArraysKt.indexOf(orders, AppState.repository().loadSortOrder());
                if (checkedIndex < 0) {
                    checkedIndex = 0;
                }
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                dialogBuilder.setTitle(2131886729);
                // The choice listener receives the activity and the same orders array whose index
                // the dialog reports.
                dialogBuilder.setSingleChoiceItems(labels, checkedIndex, new DialogChoiceListener(mainActivity, 1, orders));
                dialogBuilder.setNegativeButton(2131886167, new DialogDismissListener(2));
                dialogBuilder.show();
            } else if (itemId != 2131296310) {
                if (itemId == 2131296328) {
                    mainActivity.refreshData(true);
                } else if (itemId == 2131296309) {
                    mainActivity.startActivity(new Intent(mainActivity, AboutActivity.class));
                } else {
                    return false;
                }
            } else {
                // Locate: the map tab is selected, then the osmdroid map locates once it is ready.
                mainActivity.selectTab(2131296674);
                Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("map");
                StationsMapFragment stationsMapFragment = fragment instanceof StationsMapFragment ? (StationsMapFragment) fragment : null;
                // If the map fragment is missing or not ready, a short toast is shown instead.
                // Otherwise locating is posted to the fragment's view, so it runs on a later pass
                // of the main thread rather than inside this click. A fragment without a view does
                // nothing.
                if (stationsMapFragment == null || !stationsMapFragment.isReady()) {
                    Toast.makeText(mainActivity, 2131886133, Toast.LENGTH_SHORT).show();
                } else {
                    View view = stationsMapFragment.getView();
                    if (view != null) {
                        view.post(stationsMapFragment::checkPermissionAndLocate);
                    }
                }
            }
        } else {
            mainActivity.showFilters();
        }
        return true;
    }
}
