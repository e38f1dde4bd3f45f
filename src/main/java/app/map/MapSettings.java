/*
 * Reads and presents the map display preferences kept in the "fortisi" shared preferences: map
 * type, traffic layer and 3D buildings. applyMapPrefs pushes the stored values onto a GoogleMap
 * and adds a dark style only for the normal type in night mode. showMapSettingsDialog builds radio
 * buttons and switches preset from the same keys, and hands changes to listener objects along with
 * the caller's callback. The keys and their defaults (1, false, true) appear in both methods and
 * must stay in step.
 */
package app.map;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;

import gr.evveren.fortisi.R;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public abstract class MapSettings {
    /**
     * Pairs of a GoogleMap map type value and the string resource for its label; list order is the
     * order of the radio buttons.
     */
    public static final List mapTypeOptions;

    static {
        Pair[] options = new Pair[4];
        // With GoogleMap's constants 1, 2, 4 and 3 are normal, satellite, hybrid and terrain, so
        // terrain is listed last even though its value is lower.
        options[0] = new Pair(1, Integer.valueOf(2131886428));
        options[1] = new Pair(2, Integer.valueOf(2131886429));
        options[2] = new Pair(4, Integer.valueOf(2131886427));
        options[3] = new Pair(3, Integer.valueOf(2131886430));
        mapTypeOptions = CollectionsKt.listOf(options);
    }

    public static void applyMapPrefs(Context context, GoogleMap map) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        // With no stored value the map type is 1, the normal map.
        int mapType = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getInt("map_type", 1);
        // map type
        map.setMapType(mapType);
        int traffic = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("map_traffic", false) ? 1 : 0;
        // traffic layer
        map.setTrafficEnabled(traffic == 1);
        int buildings = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("map_buildings", true) ? 1 : 0;
        // 3D buildings
        map.setBuildingsEnabled(buildings == 1);
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // dark style only for the normal map type in night mode
        try {
            // A null style clears any custom style, so moving to day mode or to a non-normal type
            // drops the dark look applied earlier.
            MapStyleOptions style = nightMode == Configuration.UI_MODE_NIGHT_YES && mapType == 1 ? MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_dark) : null;
            map.setMapStyle(style);
        } catch (Throwable e) {
            // A style that cannot be loaded or applied leaves the map as it is.
        }
    }

    public static void showMapSettingsDialog(Context context, Function0 clickHandler) {
        Intrinsics.checkNotNullParameter(context, "context");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(UiHelper.dp(context, 24), UiHelper.dp(context, 8), UiHelper.dp(context, 24), UiHelper.dp(context, 8));
        RadioGroup radioGroup = new RadioGroup(context);
        Iterator it = mapTypeOptions.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            int type = ((Number) pair.getFirst()).intValue();
            int labelRes = ((Number) pair.getSecond()).intValue();
            RadioButton radioButton = new RadioButton(context);
            // The button id is the map type value, so the group's checked id equals the chosen
            // type.
            radioButton.setId(type);
            radioButton.setText(context.getString(labelRes));
            // At most one button matches the stored type; a stored value outside the four options
            // leaves none checked.
            radioButton.setChecked(context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getInt("map_type", 1) == type);
            radioGroup.addView(radioButton);
        }
        // The listener is set after the buttons are added and checked, so the initial selection
        // does not reach it.
        radioGroup.setOnCheckedChangeListener(new MapTypeListener(context, clickHandler));
        layout.addView(radioGroup);
        MaterialSwitch trafficSwitch = new MaterialSwitch(context);
        trafficSwitch.setText(context.getString(2131886420));
        trafficSwitch.setChecked(context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("map_traffic", false));
        // The first argument tells the shared listener class which switch it serves: 0 for traffic
        // here, 1 for buildings below.
        trafficSwitch.setOnCheckedChangeListener(new SwitchListener(0, context, clickHandler));
        layout.addView(trafficSwitch);
        MaterialSwitch buildingsSwitch = new MaterialSwitch(context);
        buildingsSwitch.setText(context.getString(2131886419));
        buildingsSwitch.setChecked(context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("map_buildings", true));
        buildingsSwitch.setOnCheckedChangeListener(new SwitchListener(1, context, clickHandler));
        layout.addView(buildingsSwitch);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(2131886421);
        builder.setView(layout);
        // A null listener gives the button no action of its own; pressing it just closes the
        // dialog.
        builder.setPositiveButton(2131886590, null);
        builder.show();
    }
}
