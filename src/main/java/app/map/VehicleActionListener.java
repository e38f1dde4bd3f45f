package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.VehicleActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.Iterator;

public final class VehicleActionListener implements View.OnClickListener {
    public final int action;
    public final VehicleActivity activity;

    public VehicleActionListener(VehicleActivity vehicleActivity, int action) {
        this.action = action;
        this.activity = vehicleActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object index;
        switch (this.action) {
            case 0:
                // Closes the screen without saving anything.
                this.activity.finish();
                return;
            case 1:
                VehicleActivity vehicleActivity = this.activity;
                AppCompatEditText batteryField = vehicleActivity.batteryField;
                if (batteryField != null) {
                    Editable batteryText = batteryField.getText();
                    String str = null;
                    // Empty or non-numeric text parses to null rather than throwing; the checks
                    // further down treat a null battery as 0.0.
                    Double battery = StringsKt.toDoubleOrNull(batteryText != null ? batteryText.toString() : null);
                    AppCompatEditText acField = vehicleActivity.acField;
                    if (acField != null) {
                        Editable acText = acField.getText();
                        Double maxAc = StringsKt.toDoubleOrNull(acText != null ? acText.toString() : null);
                        AppCompatEditText dcField = vehicleActivity.dcField;
                        if (dcField != null) {
                            Editable dcText = dcField.getText();
                            Double maxDc = StringsKt.toDoubleOrNull(dcText != null ? dcText.toString() : null);
                            AppCompatEditText consumptionField = vehicleActivity.consumptionField;
                            if (consumptionField != null) {
                                Editable consumptionText = consumptionField.getText();
                                Double consumptionValue = StringsKt.toDoubleOrNull(consumptionText != null ? consumptionText.toString() : null);
                                // A blank or invalid consumption becomes 18.0, which lies inside
                                // the accepted 8 to 40 range, so it never fails the check on its
                                // own.
                                double consumption = consumptionValue != null ? consumptionValue.doubleValue() : 18.0d;
                                AutoCompleteTextView connectorDropdown = vehicleActivity.connectorDropdown;
                                if (connectorDropdown != null) {
                                    // Walks every adapter position from 0 up to, but not
                                    // including, the item count.
                                    Iterator it = RangesKt.until(0, connectorDropdown.getAdapter().getCount()).iterator();
                                    // find the adapter position of the connector currently shown in the dropdown
                                    while (true) {
                                        Iterator rangeIterator = it;
                                        if (!rangeIterator.hasNext()) {
                                            // No adapter item matches the shown text, so no
                                            // connector is chosen and null is saved for it.
                                            index = null;
                                            break;
                                        }
                                        index = rangeIterator.next();
                                        int position = ((Number) index).intValue();
                                        // The dropdown property is read again on each pass and
                                        // must still be set.
                                        AutoCompleteTextView dropdown = vehicleActivity.connectorDropdown;
                                        if (dropdown == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("connector");
                                            throw null;
                                        }
                                        String item = dropdown.getAdapter().getItem(position).toString();
                                        AutoCompleteTextView currentDropdown = vehicleActivity.connectorDropdown;
                                        if (currentDropdown == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("connector");
                                            throw null;
                                        }
                                        // The match is exact string equality with the dropdown's
                                        // current text.
                                        if (Intrinsics.areEqual(item, currentDropdown.getText().toString())) {
                                            break;
                                        }
                                    }
                                    // This position indexes connectorTypes, so that list must
                                    // follow the adapter's order.
                                    Integer connectorIndex = (Integer) index;
                                    AppCompatEditText modelField = vehicleActivity.modelField;
                                    if (modelField != null) {
                                        Editable modelText = modelField.getText();
                                        if (modelText != null) {
                                            str = modelText.toString();
                                        }
                                        // The model is trimmed but not checked, so an empty name
                                        // is saved as an empty string.
                                        String model = StringsKt.trim((CharSequence) (str != null ? str : "")).toString();
                                        double batteryKwh = battery != null ? battery.doubleValue() : 0.0d;
                                        String connector = connectorIndex != null ? (String) vehicleActivity.connectorTypes.get(connectorIndex.intValue()) : null;
                                        Intrinsics.checkNotNullParameter(model, "model");
                                        // Saving needs a battery above 0 and at most 250, a
                                        // positive AC or DC rating, and a consumption from 8 to
                                        // 40; AC and DC have no upper bound. Example: battery 77,
                                        // AC 11, DC blank and consumption blank give 77, 11, 0 and
                                        // 18, which pass. A battery of 300 is rejected.
                                        if (batteryKwh > 0.0d && (((maxAc != null ? maxAc.doubleValue() : 0.0d) > 0.0d) || ((maxDc != null ? maxDc.doubleValue() : 0.0d) > 0.0d)) && batteryKwh <= 250.0d && 8.0d <= consumption && consumption <= 40.0d) {
                                            SharedPreferences.Editor editor = vehicleActivity.getSharedPreferences("fortisi_vehicle", Context.MODE_PRIVATE).edit();
                                            editor.putString("model", model);
                                            // Values are stored as floats, so a double such as
                                            // 77.4 is kept only to float precision.
                                            editor.putFloat("battery_kwh", (float) batteryKwh);
                                            editor.putFloat("max_ac_kw", (float) (maxAc != null ? maxAc.doubleValue() : 0.0d));
                                            editor.putFloat("max_dc_kw", (float) (maxDc != null ? maxDc.doubleValue() : 0.0d));
                                            // A null connector is written as null, which for
                                            // SharedPreferences removes the key.
                                            editor.putString("connector", connector);
                                            editor.putFloat("consumption", (float) consumption);
                                            // apply queues the write without waiting, so finishing
                                            // right after does not block on disk.
                                            editor.apply();
                                            Toast.makeText(vehicleActivity, R.string.vehicle_saved, Toast.LENGTH_SHORT).show();
                                            vehicleActivity.finish();
                                            return;
                                        }
                                        // On failure nothing is written and the screen stays open
                                        // for correction.
                                        Toast.makeText(vehicleActivity, R.string.vehicle_invalid, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("model");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("connector");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("consumption");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("dc");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("ac");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("battery");
                throw null;
            default:
                VehicleActivity vehicleActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(vehicleActivity2, "context");
                // clear removes every key in fortisi_vehicle, not only the ones the save path
                // writes.
                vehicleActivity2.getSharedPreferences("fortisi_vehicle", Context.MODE_PRIVATE).edit().clear().apply();
                Toast.makeText(vehicleActivity2, R.string.vehicle_cleared, Toast.LENGTH_SHORT).show();
                // The screen closes after clearing, just as it does after a successful save.
                vehicleActivity2.finish();
                return;
        }
    }
}
