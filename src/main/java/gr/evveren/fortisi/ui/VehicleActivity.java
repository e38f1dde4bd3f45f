/*
 * Builds the vehicle form in code inside onCreate and then fills it from the stored
 * VehicleProfile, so every field member is created before the prefill step runs. Preset names feed
 * the model dropdown, and formatted connector codes feed the connector dropdown. The connector
 * dropdown's positions match connectorTypes, which the prefill relies on to turn a stored code
 * into a label. One helper returns a wrapper and dropdown for the caller to place, while the other
 * adds its field to the parent itself. The action and preset listeners receive the activity, which
 * gives them the public field members.
 */
package gr.evveren.fortisi.ui;

import app.maps.AppState;

import app.map.UiHelper;
import app.map.VehicleActionListener;
import app.map.PresetItemClickListener;
import app.map.VehiclePreset;

import app.charge.VehicleProfile;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.format.StationFormatter;

/**
 * Vehicle form built entirely in code: a preset picker, five text fields, a connector picker, and
 * save and clear buttons. It is prefilled from the stored vehicle when one exists.
 */
public final class VehicleActivity extends AppCompatActivity {

    /**
     * Set only in onCreate; until then each is null, and the prefill checks each one and throws an
     * uninitialized-property exception naming it.
     */
    public TextInputEditText modelField;
    public TextInputEditText batteryField;
    public TextInputEditText acField;
    public TextInputEditText dcField;
    public TextInputEditText consumptionField;
    public MaterialAutoCompleteTextView connectorDropdown;
    /**
     * Only each preset's name is read here, as a dropdown entry; list order sets the entry order
     * in the model dropdown.
     */
    public final List vehicleModels = CollectionsKt.listOf(new VehiclePreset[]{new VehiclePreset("GAC AION UT", 44.1, 6.6, 120.0, 13.5, "CCS2"),
            new VehiclePreset("BYD Dolphin", 60.4, 11.0, 88.0, 15.5, "CCS2"),
            new VehiclePreset("BYD Atto 3", 60.5, 11.0, 88.0, 17.0, "CCS2"),
            new VehiclePreset("Tesla Model 3 RWD", 57.5, 11.0, 170.0, 14.5, "CCS2"),
            new VehiclePreset("Tesla Model Y RWD", 57.5, 11.0, 170.0, 16.0, "CCS2"),
            new VehiclePreset("VW ID.3 Pro", 58.0, 11.0, 120.0, 16.0, "CCS2"),
            new VehiclePreset("VW ID.4 Pro", 77.0, 11.0, 135.0, 18.0, "CCS2"),
            new VehiclePreset("Hyundai Kona Electric 65", 64.8, 11.0, 102.0, 15.5, "CCS2"),
            new VehiclePreset("Hyundai Ioniq 5 77", 74.0, 11.0, 230.0, 18.0, "CCS2"),
            new VehiclePreset("Kia EV6 77", 74.0, 11.0, 230.0, 18.0, "CCS2"),
            new VehiclePreset("Kia Niro EV", 64.8, 11.0, 80.0, 16.0, "CCS2"),
            new VehiclePreset("MG4 Standard", 49.0, 6.6, 117.0, 16.0, "CCS2"),
            new VehiclePreset("Renault Megane E-Tech 60", 60.0, 22.0, 130.0, 16.0, "CCS2"),
            new VehiclePreset("Renault Zoe R135", 52.0, 22.0, 46.0, 17.0, "CCS2"),
            new VehiclePreset("Peugeot e-208 (51)", 48.1, 11.0, 100.0, 15.0, "CCS2"),
            new VehiclePreset("Fiat 500e 42", 37.3, 11.0, 85.0, 14.5, "CCS2"),
            new VehiclePreset("Skoda Enyaq 85", 77.0, 11.0, 135.0, 18.0, "CCS2"),
            new VehiclePreset("Nissan Leaf 40", 39.0, 6.6, 46.0, 16.5, "CHADEMO"),
            new VehiclePreset("Polestar 2 LR", 79.0, 11.0, 205.0, 18.0, "CCS2"),
            new VehiclePreset("BMW i4 eDrive40", 81.0, 11.0, 205.0, 17.5, "CCS2")});
    /**
     * Raw connector codes. A code's index here is its position in the connector dropdown, since
     * the labels are built from this list in the same order.
     */
    public final List connectorTypes = CollectionsKt.listOf(new String[]{"CCS2", "CHADEMO", "T2"});

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root stacks the toolbar above a scroll view that takes the remaining height.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        MaterialToolbar toolbar = new MaterialToolbar(this, null);
        toolbar.setTitle(this.getString(2131886795));
        toolbar.setNavigationIcon(2131230891);
        toolbar.setNavigationContentDescription(2131886140);
        // The same listener class serves navigation, save and clear. The three uses are told apart
        // only by the second argument (0, 1 and 2).
        toolbar.setNavigationOnClickListener(new VehicleActionListener(this, 0));
        root.addView(toolbar);
        LinearLayout content = UiHelper.createVerticalLayout(this, 20, 8);
        String title = this.getString(2131886789);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        // The heading's colour comes from a theme attribute, with 0 as the MaterialColors fallback
        // when the attribute is absent.
        content.addView(UiHelper.createTextView(this, title, 2130969792, Integer.valueOf(MaterialColors.getColor(this, 2130968870, 0))));
        String modelHint = this.getString(2131886792);
        Intrinsics.checkNotNullExpressionValue(modelHint, "getString(...)");
        Iterable presetItems = this.vehicleModels;
        // Presized to the preset count and filled in list order, so dropdown position i shows the
        // name of preset i.
        ArrayList destination = new ArrayList(this.vehicleModels.size());
        Iterator iterator = presetItems.iterator();

        while (iterator.hasNext()) {
            VehiclePreset preset = (VehiclePreset) iterator.next();
            destination.add(preset.name);
        }

        // The item listener gets the activity itself; the model dropdown is only placed in the
        // form and not kept as a field.
        Pair modelDropdown = this.createDropdown(modelHint, destination);
        content.addView((View) modelDropdown.getFirst());
        ((MaterialAutoCompleteTextView) modelDropdown.getSecond()).setOnItemClickListener(new PresetItemClickListener(this));
        // The model is plain text. The four numeric fields allow a decimal point but not a
        // sign, so a minus cannot be typed.
        this.modelField = this.createInputField(content, 2131886791, InputType.TYPE_CLASS_TEXT);
        this.batteryField = this.createInputField(content, 2131886784, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.acField = this.createInputField(content, 2131886783, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.dcField = this.createInputField(content, 2131886788, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.consumptionField = this.createInputField(content, 2131886787, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        String connectorHint = this.getString(2131886238);
        Intrinsics.checkNotNullExpressionValue(connectorHint, "getString(...)");
        List connectorList = this.connectorTypes;
        destination = new ArrayList(connectorList.size());
        iterator = connectorList.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            // Each code is shown through connectorLabel, so the dropdown displays labels while
            // connectorTypes keeps the codes at matching positions.
            destination.add(StationFormatter.connectorLabel((String) item));
        }

        Pair connectorDropdown = this.createDropdown(connectorHint, destination);
        // Kept as a field so the prefill can select the stored connector.
        this.connectorDropdown = (MaterialAutoCompleteTextView) connectorDropdown.getSecond();
        content.addView((View) connectorDropdown.getFirst());
        MaterialButton saveButton = new MaterialButton(this, null);
        saveButton.setText(this.getString(2131886793));
        saveButton.setOnClickListener(new VehicleActionListener(this, 1));
        // The clear button uses a different style attribute from the save button.
        MaterialButton clearButton = new MaterialButton(this, null, 2130968698);
        clearButton.setText(this.getString(2131886785));
        clearButton.setOnClickListener(new VehicleActionListener(this, 2));
        // 56 dp is converted to pixels and truncated, so a density of 2.75
        // gives 154 px. The clear button gets default params instead.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56.0F * this.getResources().getDisplayMetrics().density));
        // Same truncation as the height: 16 dp at density 2.75 gives 44 px.
        buttonParams.topMargin = (int) (16.0F * this.getResources().getDisplayMetrics().density);
        content.addView(saveButton, buttonParams);
        content.addView(clearButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        // Height 0 with weight 1 lets the scroll view fill whatever space the toolbar leaves.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        // The content view is set before the prefill, and every field member already exists by
        // this point.
        this.setContentView(root);
        // Fill the form from the saved vehicle, if there is one
        VehicleProfile vehicle = AppState.vehicleProfile(this);
        // With no stored vehicle the form stays blank.
        if (vehicle != null) {
            TextView field = this.modelField;
            if (field == null) {
                Intrinsics.throwUninitializedPropertyAccessException("model");
                throw null;
            }

            field.setText(vehicle.model);
            field = this.batteryField;
            if (field == null) {
                Intrinsics.throwUninitializedPropertyAccessException("battery");
                throw null;
            }

            // Numbers are shown without a trailing .0: 60.0 prints as "60.0" and becomes "60",
            // while 60.5 stays "60.5". A value printed as 1.0E7 keeps its text, since it does not
            // end in .0.
            String text = String.valueOf(vehicle.batteryKwh);
            field.setText(StringsKt.removeSuffix(text, ".0"));
            // AC and DC power are nullable, and a null leaves that field empty; battery and
            // consumption are always written.
            Number power = vehicle.maxAcKw;
            if (power != null) {
                double acValue = power.doubleValue();
                field = this.acField;
                if (field == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ac");
                    throw null;
                }

                text = String.valueOf(acValue);
                field.setText(StringsKt.removeSuffix(text, ".0"));
            }

            power = vehicle.maxDcKw;
            if (power != null) {
                double dcValue = power.doubleValue();
                field = this.dcField;
                if (field == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dc");
                    throw null;
                }

                String dcText = String.valueOf(dcValue);
                field.setText(StringsKt.removeSuffix(dcText, ".0"));
            }

            field = this.consumptionField;
            if (field == null) {
                Intrinsics.throwUninitializedPropertyAccessException("consumption");
                throw null;
            }

            text = String.valueOf(vehicle.consumption);
            field.setText(StringsKt.removeSuffix(text, ".0"));
            String connectorType = vehicle.connector;
            if (connectorType != null) {
                // indexOf compares with equals. A code not in connectorTypes gives -1, which
                // becomes null and leaves the dropdown blank.
                int index = this.connectorTypes.indexOf(connectorType);
                Integer position = (index >= 0) ? index : null;
                if (position != null) {
                    int selected = position.intValue();
                    AutoCompleteTextView dropdown = this.connectorDropdown;
                    if (dropdown != null) {
                        // The label is read from the adapter at the code's position, so the field
                        // shows the formatted label rather than the code. Passing false to setText
                        // skips filtering, so the list does not pop open.
                        String label = dropdown.getAdapter().getItem(selected).toString();
                        dropdown.setText(label, false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("connector");
                        throw null;
                    }
                }
            }
        }
    }

    /**
     * Returns the wrapping layout first and the dropdown second. Callers add the first to the
     * form themselves and keep the second.
     */
    public final Pair createDropdown(String hint, ArrayList items) {
        // The wrapper uses a style attribute that differs from the one in createInputField.
        TextInputLayout layout = new TextInputLayout(this, null, 2130969855);
        layout.setHint(hint);
        MaterialAutoCompleteTextView dropdown = new MaterialAutoCompleteTextView(layout.getContext(), null);
        // TYPE_NULL blocks keyboard entry, so values come only from the list.
        dropdown.setInputType(InputType.TYPE_NULL);
        ArrayAdapter adapter = new ArrayAdapter(dropdown.getContext(), android.R.layout.simple_list_item_1, items);
        dropdown.setAdapter(adapter);
        layout.addView(dropdown);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Params are set on the wrapper itself, so the caller's plain addView keeps the 10 dp top
        // margin; at density 2.75 that is 27 px after truncating 27.5.
        params.topMargin = (int) (10.0F * this.getResources().getDisplayMetrics().density);
        layout.setLayoutParams(params);
        return new Pair(layout, dropdown);
    }

    /**
     * Adds a hinted text field with a 10 dp top margin to parent and returns only the inner edit
     * text; the wrapper is not returned.
     */
    public final TextInputEditText createInputField(LinearLayout parent, int hintRes, int inputType) {
        TextInputLayout layout = new TextInputLayout(this, null, 2130969856);
        layout.setHint(this.getString(hintRes));
        TextInputEditText editText = new TextInputEditText(layout.getContext(), null);
        editText.setInputType(inputType);
        layout.addView(editText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (10.0F * this.getResources().getDisplayMetrics().density);
        parent.addView(layout, params);
        return editText;
    }
}
