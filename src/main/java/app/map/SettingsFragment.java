/*
 * Builds the settings screen in code as a scrollable vertical list of heading rows and info cards.
 * onCreateView creates the root LinearLayout and stores it in content. populateContent clears and
 * refills that root from the vehicle profile in AppState, the cached charge summary and two
 * SharedPreferences files, so the cards show stored values as of the moment it runs. Each card
 * gets a MenuActionTask or SettingsClickListener whose kind or constructor form selects the
 * action. populateContent runs on resume and whenever the fragment becomes visible again.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.color.MaterialColors;

import app.charge.ChargeCache;
import app.charge.ChargeSummary;
import app.charge.VehicleProfile;
import app.maps.AppState;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;

/**
 * Settings screen. Its rows are rebuilt each time it is shown again or resumed.
 */
public final class SettingsFragment extends Fragment {
    /**
     * This is the root built in onCreateView. populateContent empties and refills it, so it must be set
     * before the first populate.
     */
    public LinearLayout content;

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Only the change to visible rebuilds the rows; hiding leaves them as they are.
        if (!hidden) populateContent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        populateContent();
    }

    // Whole numbers without decimals, others with one decimal in German format
    public static String formatDecimal(double value) {
        // For example, 58.0 gives "58" and 77.46 gives "77,5" with the German decimal comma; the
        // whole-number path goes through an int cast.
        return value % 1.0 == 0.0 ? String.valueOf((int) value)
                : String.format(Locale.GERMANY, "%.1f", new Object[]{value});
    }

    public final void populateContent() {
        // Returns early when not attached, since requireContext and getString would throw.
        if (!isAdded()) return;
        Context ctx = requireContext();
        // Clearing first means repeated calls replace the rows instead of stacking duplicates.
        content.removeAllViews();
        TextView title = UiHelper.createTextView(ctx, getString(2131886642), 2130969812, null);
        title.setPadding(0, UiHelper.dp(ctx, 12), 0, 0);
        ViewCompat.setAccessibilityHeading(title, true);
        content.addView(title);

        // --- Vehicle ---
        content.addView(UiHelper.createActionRow(ctx, getString(2131886643), null, null));
        VehicleProfile profile = AppState.vehicleProfile(ctx);
        String vehicleContent;
        // With no stored profile the card shows a fixed string instead of vehicle details.
        if (profile == null) {
            vehicleContent = getString(2131886295);
        } else {
            // The model part is null when it is blank. The DC and AC parts are
            // null when their power is absent.
            List<String> parts = ArraysKt.filterNotNull(new String[]{
                    StringsKt.isBlank(profile.model) ? null : profile.model,
                    formatDecimal(profile.batteryKwh) + " kWh",
                    profile.maxDcKw != null ? "DC " + formatDecimal(profile.maxDcKw.doubleValue()) + " kW" : null,
                    profile.maxAcKw != null ? "AC " + formatDecimal(profile.maxAcKw.doubleValue()) + " kW" : null
            });
            // For example, model "City", 58 kWh, DC 100 and no AC power give "City · 58 kWh · DC
            // 100 kW".
            vehicleContent = String.join(" \u00b7 ", parts);
        }
        Intrinsics.checkNotNull(vehicleContent);
        content.addView(UiHelper.createInfoCard(ctx, 2131230900, getString(2131886795), vehicleContent,
                new MenuActionTask(this, ctx, 0)));

        // --- Linked car ---
        ChargeSummary carSummary = ChargeCache.cached;
        // The link code is read from the separate "fortisi_car" preferences file, not from
        // "fortisi".
        String carCode = ctx.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).getString("code", null);
        // Only a non-null code that is not blank counts as linked. The cached
        // snapshot alone does not decide this.
        boolean linked = !(carCode == null || StringsKt.isBlank(carCode));
        // There are three outcomes: linked with a cached summary shows the state of charge cast to
        // int, so any fraction is dropped; linked without a summary and not linked each show their
        // own string.
        String carStatus = linked
                ? carSummary != null ? getString(2131886178, Integer.valueOf((int) carSummary.soc)) : getString(2131886179)
                : getString(2131886176);
        content.addView(UiHelper.createInfoCard(ctx, 2131230893, getString(2131886177), carStatus,
                new SettingsClickListener(this, 1)));

        // --- Map engine ---
        content.addView(UiHelper.createActionRow(ctx, getString(2131886638), null, null));
        // map_engine defaults to "google", and only the exact value "osm" selects the OSM label;
        // any other value takes the Google path, whose label then depends on google_map_failed.
        String mapEngine = ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getString("map_engine", "google");
        Intrinsics.checkNotNull(mapEngine);
        String mapEngineText;
        if (mapEngine.equals("osm")) {
            mapEngineText = getString(2131886416);
        } else if (ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("google_map_failed", false)) {
            mapEngineText = getString(2131886415);
        } else {
            mapEngineText = getString(2131886414);
        }
        Intrinsics.checkNotNull(mapEngineText);
        content.addView(UiHelper.createInfoCard(ctx, 2131230927, getString(2131886417), mapEngineText,
                new SettingsClickListener(this, 2)));

        // --- Offline maps ---
        SharedPreferences fortisiPrefs = ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE);
        // mapOnline is just the negation of map_offline, which defaults to false.
        boolean mapOnline = !fortisiPrefs.getBoolean("map_offline", false);
        content.addView(UiHelper.createInfoCard(ctx, 2131230942, getString(2131886426),
                getString(mapOnline ? 2131886424 : 2131886425),
                new MenuActionTask(ctx, this)));

        // --- Notifications (ntfy) ---
        content.addView(UiHelper.createActionRow(ctx, getString(2131886639), null, null));
        // ntfy_subscribed is read twice, once for this card's status text and once to decide
        // whether the extra card below is added.
        content.addView(UiHelper.createInfoCard(ctx, 2131230941, getString(2131886576), getString(fortisiPrefs.getBoolean("ntfy_subscribed", false) ? 2131886570 : 2131886574), new MenuActionTask(this, ctx, 2)));

        if (fortisiPrefs.getBoolean("ntfy_subscribed", false)) {
            content.addView(UiHelper.createInfoCard(ctx, 2131230922, getString(2131886800),
                    getString(2131886799), new SettingsClickListener(this, 3)));
        }

        // --- Appearance ---
        content.addView(UiHelper.createActionRow(ctx, getString(2131886637), null, null));
        int themeMode = ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getInt("theme_mode", 0);
        // theme_mode 1 and 2 have their own labels, while 0 (the default) and any other stored
        // value share the third.
        String themeLabel = getString(themeMode == 1 ? 2131886766
                : themeMode == 2 ? 2131886768
                : 2131886767);
        content.addView(UiHelper.createInfoCard(ctx, 2131230944, getString(2131886769),
                themeLabel, new SettingsClickListener(this, 4)));

        // --- About ---
        content.addView(UiHelper.createActionRow(ctx, getString(2131886636), null, null));
        content.addView(UiHelper.createInfoCard(ctx, 2131230918, getString(2131886635),
                getString(2131886644, "3.1.4", Integer.valueOf(28)),
                new MenuActionTask(this, ctx, 3)));
        content.addView(UiHelper.createInfoCard(ctx, 2131230947, getString(2131886778), null,
                new SettingsClickListener(this, 5)));
        content.addView(UiHelper.createInfoCard(ctx, 2131230946, getString(2131886640), null,
                new SettingsClickListener(this, 6)));

        // The text colour is resolved from a theme attribute, with 0 used when the theme does not
        // define it.
        TextView disclaimer = UiHelper.createTextView(ctx, getString(2131886641), 2130969794, MaterialColors.getColor(ctx, 2130968870, 0));
        disclaimer.setPadding(4, UiHelper.dp(ctx, 12), 4, 0);
        content.addView(disclaimer);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Context ctx = requireContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiHelper.dp(ctx, 16), UiHelper.dp(ctx, 8), UiHelper.dp(ctx, 16), UiHelper.dp(ctx, 8));
        // This second call replaces only the bottom padding, using 24 dp (e.g. 72 px at density
        // 3.0) instead of the 8 dp set just above.
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), (int) (24 * ctx.getResources().getDisplayMetrics().density));
        // content is assigned before the view is returned, so the populateContent call in
        // onResume, which comes after onCreateView, finds it set.
        this.content = root;
        ScrollView scrollView = new ScrollView(ctx);
        // The root is the single child of the ScrollView, and the fragment returns the ScrollView,
        // so a long list scrolls.
        scrollView.addView(content);
        return scrollView;
    }
}
