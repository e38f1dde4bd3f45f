/*
 * Runs the app's main screen: a toolbar, filter chips, a status banner, a search field and a
 * bottom navigation bar that switches fragments inside one container. onCreate binds the views and
 * attaches listeners, then showTab adds or reveals the fragment for the chosen tab and hides the
 * rest instead of replacing them, so each tab keeps its state. Filter state lives in the
 * repository returned by AppState.repository(): updateChips and updateFilterSummary read it, and
 * toggleChargeType writes it. While the activity is between onStart and onStop it is a repository
 * listener, and onUpdated then refreshes the banner and chips.
 */
package gr.evveren.fortisi.ui;

import app.maps.AppState;

import app.station.FilterState;
import app.station.Listener;
import app.station.Snapshot;

import app.map.AlertActionListener;
import app.map.DialogActionListener;
import app.map.FilterFragment;
import app.map.HomeFragment;
import app.map.MainMenuListener;
import app.map.MapFallbackHost;
import app.map.MapFragment;
import app.map.RefreshLauncherKt;
import app.map.RouteFragment;
import app.map.SearchTextWatcher;
import app.map.SettingsFragment;
import app.map.StartupUpdateCheckKt;
import app.map.StationListFragment;
import app.map.StationsMapFragment;
import app.map.ToolbarClickListener;
import app.map.UiHelper;
import app.map.WidgetRefreshKt;

import app.charge.TimestampFormat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import gr.evveren.fortisi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

import kotlin.text.StringsKt;

import app.format.StationFormatter;

/**
 * Serves as the repository's Listener through onUpdated and as a MapFallbackHost. The view fields
 * stay null until onCreate assigns them, and every access checks for that and throws
 * UninitializedPropertyAccessException if a field was never set.
 */
public final class MainActivity extends AppCompatActivity implements Listener, MapFallbackHost {
    public MaterialToolbar toolbar;
    public BottomNavigationView bottomNav;
    public TextInputEditText searchInput;
    public TextView filterSummary;
    public MaterialCardView banner;
    public TextView bannerText;
    public MaterialButton bannerAction;
    public Chip chipFilters;
    public Chip chipDc;
    public Chip chipAc;
    public Chip chipPower;
    public Chip chipAvailable;
    public Chip chipDistance;
    public Chip chipClear;
    /**
     * Chooses between the "favorites" and "list" fragments when the list tab is shown; selectTab
     * resets it to false.
     */
    public boolean favoritesOnly;
    /**
     * Starts at the dashboard id; showTab overwrites it, and onCreate restores it from the
     * navigation view after recreation.
     */
    public int selectedNavId = R.id.nav_dashboard;
    /**
     * Set only while updateChips writes chip states, so toggleChargeType ignores calls that arrive
     * during that window.
     */
    public boolean updatingChips;
    public Job searchJob;

    /**
     * Asks a fragment to redraw, using the same type dispatch as the end of showTab; a fragment of
     * any other type is left untouched.
     */
    public static void refreshFragment(Fragment fragment) {
        if (fragment instanceof StationsMapFragment) {
            ((StationsMapFragment) fragment).scheduleRefresh();
        } else if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).refreshView();
        } else if (fragment instanceof StationListFragment) {
            ((StationListFragment) fragment).refreshList();
        }
    }

    // Removes the fragments of both map engines
    public final void removeMapFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "getSupportFragmentManager(...)");
        // One transaction removes both the "map" and "gmap" fragments, and a tag with no fragment
        // is simply skipped.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mapFragment = fragmentManager.findFragmentByTag("map");
        if (mapFragment != null) {
            transaction.remove(mapFragment);
        }
        Fragment gmapFragment = fragmentManager.findFragmentByTag("gmap");
        if (gmapFragment != null) {
            transaction.remove(gmapFragment);
        }
        // Commits synchronously, so both fragments are gone when the method returns, and skips the
        // saved-state check so a call after onSaveInstanceState does not throw.
        transaction.commitNowAllowingStateLoss();
    }

    public final void showFilters() {
        // A dialog is not shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        new FilterFragment().show(getSupportFragmentManager(), "filters");
    }

    /**
     * Turns a navigation id into a fragment tag and then shows the fragment under that tag,
     * creating it on first use. Any id other than dashboard, list, route and profile is treated as
     * the map tab.
     */
    public final void showTab(int navId) {
        this.selectedNavId = navId;
        String tag;
        if (navId == R.id.nav_dashboard) {
            tag = "dashboard";
        } else if (navId == R.id.nav_list) {
            // The list tab has two fragments under separate tags, so favorites and the full list
            // each keep their own instance and arguments.
            tag = this.favoritesOnly ? "favorites" : "list";
        } else if (navId == R.id.nav_route) {
            tag = "route";
        } else if (navId == R.id.nav_profile) {
            tag = "profile";
        } else {
            // The map engine preference defaults to "google", so the map tab uses the "gmap"
            // fragment unless another engine is stored or "google_map_failed" has been set, in
            // which case it uses "map".
            String mapEngine = getSharedPreferences("fortisi", Context.MODE_PRIVATE).getString("map_engine", "google");
            Intrinsics.checkNotNull(mapEngine);
            if (mapEngine.equals("google") && !getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("google_map_failed", false)) {
                tag = "gmap";
            } else {
                tag = "map";
            }
        }
        boolean showFilters;
        // Only the map and list tabs show the filter rows, the filter summary and menu group 0 of
        // the toolbar.
        if (navId != R.id.nav_map && navId != R.id.nav_list) {
            showFilters = false;
        } else {
            showFilters = true;
        }
        findViewById(2131296775).setVisibility(showFilters ? View.VISIBLE : View.GONE);
        findViewById(2131296746).setVisibility(showFilters ? View.VISIBLE : View.GONE);
        if (showFilters) {
            updateFilterSummary();
        } else {
            // On tabs without filters the summary is hidden directly, because updateFilterSummary
            // could otherwise make it visible.
            View view = this.filterSummary;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filterSummary");
                throw null;
            }
            view.setVisibility(View.GONE);
        }
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        toolbar.getMenu().setGroupVisible(0, showFilters);
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        // The title has a separate string only when the list tab is showing favorites; every other
        // case uses the default title.
        toolbar2.setTitle(getString((navId == R.id.nav_list && this.favoritesOnly) ? 2131886752 : 2131886128));
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "getSupportFragmentManager(...)");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hide every other fragment in the container, then show (or add) the selected one
        Iterator it = fragmentManager.getFragments().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Fragment other = (Fragment) it.next();
            // Hides only fragments that are added and sit in this activity's container, so a
            // dialog such as the filters sheet stays as it is, and the target fragment is left out
            // so it is not hidden and shown in the same transaction.
            if (other.isAdded() && other.getId() == R.id.fragmentContainer && other != fragmentManager.findFragmentByTag(tag)) {
                transaction.hide(other);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Arguments are set before the fragment is added. Both list variants are
            // StationListFragment and differ only in the "favorites_only" flag.
            switch (tag) {
                case "favorites": {
                    fragment = new StationListFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("favorites_only", true);
                    fragment.setArguments(args);
                    break;
                }
                case "dashboard":
                    fragment = new HomeFragment();
                    break;
                case "profile":
                    fragment = new SettingsFragment();
                    break;
                case "gmap":
                    fragment = new MapFragment();
                    break;
                case "list": {
                    fragment = new StationListFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("favorites_only", false);
                    fragment.setArguments(args);
                    break;
                }
                case "route":
                    fragment = new RouteFragment();
                    break;
                // Covers the "map" tag.
                default:
                    fragment = new StationsMapFragment();
                    break;
            }
            transaction.add(R.id.fragmentContainer, fragment, tag);
        }
        transaction.show(fragment);
        // commitNow runs the add and show right away, so the refresh calls below reach a fragment
        // that is already attached.
        transaction.commitNow();
        // Refreshes the target each time it is shown, whether it was just created or already
        // existed and was hidden.
        if (fragment instanceof StationsMapFragment) {
            ((StationsMapFragment) fragment).scheduleRefresh();
        }
        if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).refreshView();
        }
        if (fragment instanceof StationListFragment) {
            ((StationListFragment) fragment).refreshList();
        }
    }

    /**
     * Copies the saved filters into the chip check states and the active-count label. It returns
     * early if onCreate has not yet bound the chips.
     */
    public final void updateChips() {
        if (this.chipFilters == null) {
            return;
        }
        this.updatingChips = true;
        try {
            FilterState filters = AppState.repository().loadFilters();
            Chip chip = this.chipDc;
            if (chip == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipDc");
                throw null;
            }
            // DC counts as checked only when DC alone is selected; with both types or neither,
            // both chips are unchecked.
            chip.setChecked(filters.dc && !filters.ac);
            Chip chip2 = this.chipAc;
            if (chip2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipAc");
                throw null;
            }
            chip2.setChecked(filters.ac && !filters.dc);
            Chip chip3 = this.chipPower;
            if (chip3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipPower");
                throw null;
            }
            // The power chip is checked only from 50 kW up, but any positive minimum still counts
            // as an active filter below.
            chip3.setChecked(filters.minPowerKw >= 50);
            Chip chip4 = this.chipAvailable;
            if (chip4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipAvailable");
                throw null;
            }
            chip4.setChecked(filters.onlyAvailable);
            Chip chip5 = this.chipDistance;
            if (chip5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipDistance");
                throw null;
            }
            chip5.setChecked(filters.maxDistanceKm > 0);
            // The charge type counts once when exactly one of AC and DC is set. For example, DC
            // only, a 50 kW minimum and a viewport give 1 + 1 + 1 = 3.
            int activeCount = (filters.ac != filters.dc ? 1 : 0) + (filters.minPowerKw > 0 ? 1 : 0) + (filters.standard != null ? 1 : 0) + (filters.operator != null ? 1 : 0) + (filters.onlyAvailable ? 1 : 0) + (filters.openNow ? 1 : 0) + (filters.minPrice != null ? 1 : 0) + (filters.maxPrice != null ? 1 : 0) + (filters.maxDistanceKm > 0 ? 1 : 0) + (filters.region != null ? 1 : 0);
            if (AppState.repository().viewport != null) {
                activeCount++;
            }
            TextView textView = this.chipFilters;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipFilters");
                throw null;
            }
            textView.setText(getString(2131886211, Integer.valueOf(activeCount)));
            Chip chip6 = this.chipClear;
            if (chip6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipClear");
                throw null;
            }
            int clearVisibility = View.GONE;
            // Clear is visible whenever any filter differs from its default or a viewport
            // restriction is present.
            if (!filters.isDefault() || AppState.repository().viewport != null) {
                clearVisibility = View.VISIBLE;
            }
            chip6.setVisibility(clearVisibility);
        } finally {
            this.updatingChips = false;
        }
        // Runs after the flag is cleared so the summary and toolbar icon match the filters the
        // chips now show.
        updateFilterSummary();
    }

    /**
     * Called by the DC and AC chips. It saves new filters and then redraws the chips from what was
     * saved.
     */
    public final void toggleChargeType(boolean dc) {
        // Returns early so that chip changes made by updateChips do not write the filters back.
        if (this.updatingChips) {
            return;
        }
        FilterState filters = AppState.repository().loadFilters();
        boolean acSelected = filters.ac;
        boolean dcSelected = filters.dc;
        // Tapping the type that is the only one selected selects both types again
        boolean onlyThisType = dc ? dcSelected && !acSelected : acSelected && !dcSelected;
        // With both types selected, tapping DC gives onlyThisType = true && !true = false, so the
        // dc branch saves a copy with false, true. Tapping DC again then finds DC alone and saves
        // true, true.
        AppState.repository().saveFilters(onlyThisType ? FilterState.copy(filters, true, true, 0, false, 0, 2044)
                : dc ? FilterState.copy(filters, false, true, 0, false, 0, 2044) : FilterState.copy(filters, true, false, 0, false, 0, 2044));
        updateChips();
    }

    /**
     * Chooses the banner in order of priority: no snapshot, then a stale snapshot, then a stored
     * error, and otherwise hides the banner. Each shown case sets both the text and the action
     * button.
     */
    public final void updateBanner() {
        Snapshot snapshot = AppState.repository().snapshot;
        if (snapshot == null) {
            View view = this.banner;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("banner");
                throw null;
            }
            view.setVisibility(View.VISIBLE);
            TextView textView = this.bannerText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerText");
                throw null;
            }
            textView.setText(2131886283);
            MaterialButton materialButton = this.bannerAction;
            if (materialButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
            materialButton.setText(2131886654);
            MaterialButton materialButton2 = this.bannerAction;
            if (materialButton2 != null) {
                materialButton2.setVisibility(View.VISIBLE);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
        }
        if (AppState.repository().isStale()) {
            View view2 = this.banner;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("banner");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
            TextView textView2 = this.bannerText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerText");
                throw null;
            }
            // The stale message includes the snapshot age, formatted by StationFormatter from
            // getSnapshotAgeSeconds.
            textView2.setText(getString(2131886730, StationFormatter.formatAge(this, AppState.repository().getSnapshotAgeSeconds())));
            MaterialButton materialButton3 = this.bannerAction;
            if (materialButton3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
            materialButton3.setText(2131886141);
            MaterialButton materialButton4 = this.bannerAction;
            if (materialButton4 != null) {
                materialButton4.setVisibility(View.VISIBLE);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
        }
        if (AppState.repository().lastError != null) {
            View view3 = this.banner;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("banner");
                throw null;
            }
            view3.setVisibility(View.VISIBLE);
            // The snapshot is non-null here because the first branch returned. A null from
            // formatTimestamp is replaced by a fallback string.
            String format = TimestampFormat.formatTimestamp(snapshot.generatedAt);
            if (format == null) {
                format = getString(2131886565);
                Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            }
            TextView textView3 = this.bannerText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerText");
                throw null;
            }
            textView3.setText(getString(2131886588, format));
            MaterialButton materialButton5 = this.bannerAction;
            if (materialButton5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
            materialButton5.setText(2131886141);
            MaterialButton materialButton6 = this.bannerAction;
            if (materialButton6 != null) {
                materialButton6.setVisibility(View.VISIBLE);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
                throw null;
            }
        }
        View view4 = this.banner;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("banner");
            throw null;
        }
    }

    /**
     * Tints the filter icon and builds a one-line summary from the saved filters plus any viewport
     * restriction.
     */
    public final void updateFilterSummary() {
        FilterState filters = AppState.repository().loadFilters();
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        MenuItem item = toolbar.getMenu().findItem(R.id.action_filters);
        // One color marks the default state (default filters and no viewport), and the other marks
        // any active filtering.
        int color = filters.isDefault() && AppState.repository().viewport == null ? 2131100600 : 2131100603;
        if (item != null) {
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same drawable.
                Drawable mutate = icon.mutate();
                if (mutate != null) {
                    mutate.setTint(getColor(color));
                }
            }
        }
        // The summary appears only when a filter without its own chip is set, or a viewport is
        // present. Charge type, power, availability or distance alone leave it hidden, although
        // they are listed once it is visible.
        if (filters.standard == null && filters.operator == null && filters.minPrice == null && filters.maxPrice == null && filters.region == null && !filters.openNow && AppState.repository().viewport == null) {
            View view2 = this.filterSummary;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filterSummary");
                throw null;
            }
            view2.setVisibility(View.GONE);
            return;
        }
        View view = this.filterSummary;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filterSummary");
            throw null;
        }
        view.setVisibility(View.VISIBLE);
        TextView textView = this.filterSummary;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filterSummary");
            throw null;
        }
        // The parts are added in a fixed order. For example, DC only plus an operator gives the DC
        // label, then the operator name, joined by " · ".
        ArrayList parts = new ArrayList();
        boolean acSelected = filters.ac;
        if (acSelected && !filters.dc) {
            parts.add(getString(2131886346));
        } else if (!acSelected && filters.dc) {
            parts.add(getString(2131886348));
        }
        int minPowerKw = filters.minPowerKw;
        if (minPowerKw > 0) {
            parts.add(getString(2131886353, String.valueOf(minPowerKw)));
        }
        if (filters.standard != null) {
            parts.add(StationFormatter.connectorLabel(filters.standard));
        }
        if (filters.operator != null) {
            parts.add(filters.operator);
        }
        if (filters.onlyAvailable) {
            parts.add(getString(2131886347));
        }
        if (filters.minPrice != null) {
            // Prices are written with two decimals using the German locale's number format,
            // whatever the device locale is.
            parts.add(getString(2131886350, String.format(Locale.GERMANY, "%.2f", filters.minPrice)));
        }
        if (filters.maxPrice != null) {
            parts.add(getString(2131886354, String.format(Locale.GERMANY, "%.2f", filters.maxPrice)));
        }
        if (filters.region != null) {
            parts.add(getString(2131886355, filters.region));
        }
        if (filters.openNow) {
            parts.add(getString(2131886351));
        }
        if (filters.maxDistanceKm > 0) {
            parts.add(getString(2131886349, Integer.valueOf(filters.maxDistanceKm)));
        }
        if (AppState.repository().viewport != null) {
            parts.add(getString(2131886322));
        }
        // The joined parts go into one format string, and a second string is appended after
        // another separator.
        textView.setText(getString(2131886317, String.join(" · ", parts)) + " · " + getString(2131886318));
    }

    @Override
    public final void onUpdated() {
        // Posts the work to the main thread, so the views are updated there whichever thread calls
        // onUpdated.
        runOnUiThread(() -> {
            updateBanner();
            updateChips();
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every view field before any listener is attached, because the listeners and later
        // calls read these fields.
        setContentView(2131492893);
        this.toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        this.bottomNav = (BottomNavigationView) findViewById(R.id.bottomNav);
        this.searchInput = (TextInputEditText) findViewById(R.id.searchInput);
        this.filterSummary = (TextView) findViewById(R.id.filterSummary);
        this.banner = (MaterialCardView) findViewById(R.id.banner);
        this.bannerText = (TextView) findViewById(R.id.bannerText);
        this.bannerAction = (MaterialButton) findViewById(R.id.bannerAction);
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        toolbar.setOnMenuItemClickListener(new MainMenuListener(this));
        this.chipFilters = (Chip) findViewById(R.id.chipFilters);
        this.chipDc = (Chip) findViewById(R.id.chipDc);
        this.chipAc = (Chip) findViewById(R.id.chipAc);
        this.chipPower = (Chip) findViewById(R.id.chipPower);
        this.chipAvailable = (Chip) findViewById(R.id.chipAvailable);
        this.chipDistance = (Chip) findViewById(R.id.chipDistance);
        this.chipClear = (Chip) findViewById(R.id.chipClear);
        Chip chip = this.chipFilters;
        if (chip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipFilters");
            throw null;
        }
        // Each chip, the summary and the banner button get a ToolbarClickListener told apart by
        // its integer argument.
        chip.setOnClickListener(new ToolbarClickListener(this, 4));
        Chip chip2 = this.chipClear;
        if (chip2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipClear");
            throw null;
        }
        chip2.setOnClickListener(new ToolbarClickListener(this, 5));
        Chip chip3 = this.chipDc;
        if (chip3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipDc");
            throw null;
        }
        chip3.setOnClickListener(new ToolbarClickListener(this, 6));
        Chip chip4 = this.chipAc;
        if (chip4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipAc");
            throw null;
        }
        chip4.setOnClickListener(new ToolbarClickListener(this, 7));
        Chip chip5 = this.chipPower;
        if (chip5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipPower");
            throw null;
        }
        chip5.setOnClickListener(new ToolbarClickListener(this, 8));
        Chip chip6 = this.chipAvailable;
        if (chip6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipAvailable");
            throw null;
        }
        chip6.setOnClickListener(new ToolbarClickListener(this, 0));
        Chip chip7 = this.chipDistance;
        if (chip7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipDistance");
            throw null;
        }
        chip7.setOnClickListener(new ToolbarClickListener(this, 1));
        BottomNavigationView bottomNavigationView = this.bottomNav;
        if (bottomNavigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
            throw null;
        }
        bottomNavigationView.setOnItemSelectedListener(new MainMenuListener(this));
        TextInputEditText textInputEditText = this.searchInput;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchInput");
            throw null;
        }
        textInputEditText.addTextChangedListener(new SearchTextWatcher(this));
        TextView textView = this.filterSummary;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filterSummary");
            throw null;
        }
        textView.setOnClickListener(new ToolbarClickListener(this, 2));
        MaterialButton materialButton = this.bannerAction;
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
            throw null;
        }
        materialButton.setOnClickListener(new ToolbarClickListener(this, 3));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Result callbacks go to a MainMenuListener, a separate instance from the toolbar and
        // navigation listeners.
        MainMenuListener callback = new MainMenuListener(this);
        // Registers the "filters_applied" result listener for this activity's lifecycle
        // Nothing is registered once the lifecycle is destroyed. A listener already stored under
        // "filters_applied" is replaced and its observer removed, so only one stays active.
        fragmentManager.setFragmentResultListener("filters_applied", this, callback);
        View view = this.banner;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("banner");
            throw null;
        }
        // Until repository updates arrive, the banner shows a starting message without an action
        // button.
        view.setVisibility(View.VISIBLE);
        TextView textView2 = this.bannerText;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bannerText");
            throw null;
        }
        textView2.setText(2131886387);
        MaterialButton materialButton2 = this.bannerAction;
        if (materialButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bannerAction");
            throw null;
        }
        materialButton2.setVisibility(View.GONE);
        // On a first start the dashboard is selected and shown explicitly. After recreation the
        // fragment manager restores the fragments, and only the selected id is read back from the
        // navigation view.
        if (savedInstanceState == null) {
            BottomNavigationView bottomNavigationView2 = this.bottomNav;
            if (bottomNavigationView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                throw null;
            }
            bottomNavigationView2.setSelectedItemId(R.id.nav_dashboard);
            showTab(R.id.nav_dashboard);
        } else {
            BottomNavigationView bottomNavigationView2 = this.bottomNav;
            if (bottomNavigationView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                throw null;
            }
            this.selectedNavId = bottomNavigationView2.getSelectedItemId();
        }
        // Refresh work starts on every creation, including recreation.
        RefreshLauncherKt.launchRefreshLauncher(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so banner and chip updates only reach the
        // activity while it is started.
        AppState.repository().addListener(this);
        StartupUpdateCheckKt.launchStartupUpdateCheck(this);
    }

    @Override
    public final void onStop() {
        AppState.repository().listeners.remove(this);
        super.onStop();
    }

    /**
     * Returns the first fragment in the container that is added and not hidden, in fragment
     * manager order, or null if none matches.
     */
    public final Fragment findVisibleFragment() {
        Iterable fragments = getSupportFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");
        Iterator it = fragments.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Fragment fragment = (Fragment) next;
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.fragmentContainer) {
                return fragment;
            }
        }
        return null;
    }

    public final void showCarCodeDialog() {
        TextInputEditText input = new TextInputEditText(this, null);
        input.setHint(getString(2131886172));
        // The password variation masks the code while it is typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The layout holds a label above the input field and becomes the dialog's content.
        LinearLayout layout = UiHelper.createVerticalLayout(this, 24, 8);
        String label = getString(2131886175);
        Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
        layout.addView(UiHelper.createTextView(this, label, 2130969792, null));
        layout.addView(input);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(2131886177);
        builder.setView(layout);
        // The positive button's listener gets the input field so it can read the typed code.
        builder.setPositiveButton(2131886174, new DialogActionListener(input, this, this, 0));
        // The saved code comes from the separate "fortisi_car" preferences under "code"; a missing
        // or blank value picks the other button label.
        String code = getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).getString("code", null);
        // The second button's label depends on whether a non-blank code is saved
        int buttonText = code != null && !StringsKt.isBlank(code) ? 2131886193 : 2131886167;
        AlertActionListener buttonListener = new AlertActionListener(0, this);
        builder.setNegativeButton(buttonText, buttonListener);
        builder.show();
    }

    /**
     * Clears favoritesOnly before switching, so the list tab opens the full list. If navId differs
     * from the current item, only the navigation selection changes. If it is the same, showTab is
     * called directly; for example, with favorites showing on the list tab, selectTab(nav_list)
     * re-shows the tab under the "list" tag.
     */
    public final void selectTab(int navId) {
        this.favoritesOnly = false;
        BottomNavigationView bottomNavigationView = this.bottomNav;
        if (bottomNavigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
            throw null;
        }
        if (bottomNavigationView.getSelectedItemId() != navId) {
            BottomNavigationView bottomNavigationView2 = this.bottomNav;
            if (bottomNavigationView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                throw null;
            }
            bottomNavigationView2.setSelectedItemId(navId);
        } else {
            showTab(navId);
        }
    }

    /**
     * Passes the force flag through to launchWidgetRefresh, which does the work.
     */
    public final void refreshData(boolean force) {
        WidgetRefreshKt.launchWidgetRefresh(this, force);
    }
}
