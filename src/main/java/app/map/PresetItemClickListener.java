/*
 * Fills the vehicle form from the preset at the clicked position in vehicleModels, writing name,
 * battery, AC, DC and consumption into their text fields and selecting the matching connector.
 * Each form field is a late-initialised property of VehicleActivity. If one is still unset, the
 * fill stops with an UninitializedPropertyAccessException naming it, after the earlier fields were
 * already written.
 */
package app.map;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import gr.evveren.fortisi.ui.VehicleActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PresetItemClickListener implements AdapterView.OnItemClickListener {
    public final VehicleActivity activity;

    public PresetItemClickListener(VehicleActivity vehicleActivity) {
        this.activity = vehicleActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VehicleActivity vehicleActivity = this.activity;
        // The click position indexes vehicleModels directly, so that list must be in the same
        // order as the adapter shown to the user.
        VehiclePreset vehiclePreset = (VehiclePreset) vehicleActivity.vehicleModels.get(position);
        TextView modelView = vehicleActivity.modelField;
        if (modelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("model");
            throw null;
        }
        modelView.setText(vehiclePreset.name);
        TextView batteryView = vehicleActivity.batteryField;
        if (batteryView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("battery");
            throw null;
        }
        // String.valueOf renders a whole double with a trailing ".0", for example 60.0 becomes
        // "60.0", and removeSuffix then drops that ".0".
        batteryView.setText(StringsKt.removeSuffix(String.valueOf(vehiclePreset.batteryKwh), ".0"));
        TextView acView = vehicleActivity.acField;
        if (acView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ac");
            throw null;
        }
        // A fractional value keeps its digits, for example 7.4 stays "7.4"; only an exact trailing
        // ".0" is dropped.
        acView.setText(StringsKt.removeSuffix(String.valueOf(vehiclePreset.maxAcKw), ".0"));
        TextView dcView = vehicleActivity.dcField;
        if (dcView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dc");
            throw null;
        }
        dcView.setText(StringsKt.removeSuffix(String.valueOf(vehiclePreset.maxDcKw), ".0"));
        TextView consumptionView = vehicleActivity.consumptionField;
        if (consumptionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("consumption");
            throw null;
        }
        consumptionView.setText(StringsKt.removeSuffix(String.valueOf(vehiclePreset.consumptionKwh), ".0"));
        AutoCompleteTextView connectorDropdown = vehicleActivity.connectorDropdown;
        if (connectorDropdown != null) {
            // connectorTypes and the dropdown adapter must list connectors at the same positions.
            // Passing false to setText sets the text without filtering the dropdown list.
            connectorDropdown.setText(connectorDropdown.getAdapter().getItem(vehicleActivity.connectorTypes.indexOf(vehiclePreset.connector)).toString(), false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("connector");
            throw null;
        }
    }
}
