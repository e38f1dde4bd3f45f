package app.map;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import app.maps.AppState;
import app.station.FilterState;
import app.station.StationRepository;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

// Validates the filter form, saves the filters and closes the sheet
public final class FilterSubmitListener implements View.OnClickListener {

    public final CheckBox acCheckBox;
    public final CheckBox dcCheckBox;
    public final FilterFragment fragment;
    public final TextInputEditText minPowerInput;
    public final TextInputLayout minPowerLayout;
    public final TextInputEditText maxPowerInput;
    public final TextInputLayout maxPowerLayout;
    public final Spinner brandSpinner;
    /**
     * brands and countries are the spinners' own entry lists, with the "any" entry at index 0.
     * connectors lines up with the connector spinner and holds null at index 0.
     */
    public final ArrayList brands;
    public final List connectors;
    public final Spinner connectorSpinner;
    public final Spinner countrySpinner;
    public final ArrayList countries;
    public final StationRepository settings;
    public final Slider chargingSpeedSlider;
    public final SwitchMaterial availableSwitch;
    public final SwitchMaterial reservedSwitch;
    public final Slider ratingSlider;

    public FilterSubmitListener(CheckBox acCheckBox, CheckBox dcCheckBox, FilterFragment fragment, TextInputEditText minPowerInput, TextInputLayout minPowerLayout, TextInputEditText maxPowerInput, TextInputLayout maxPowerLayout, Spinner brandSpinner, ArrayList brands, List connectors, Spinner connectorSpinner, Spinner countrySpinner, ArrayList countries, StationRepository settings, Slider chargingSpeedSlider, SwitchMaterial availableSwitch, SwitchMaterial reservedSwitch, Slider ratingSlider) {
        this.acCheckBox = acCheckBox;
        this.dcCheckBox = dcCheckBox;
        this.fragment = fragment;
        this.minPowerInput = minPowerInput;
        this.minPowerLayout = minPowerLayout;
        this.maxPowerInput = maxPowerInput;
        this.maxPowerLayout = maxPowerLayout;
        this.brandSpinner = brandSpinner;
        this.brands = brands;
        this.connectors = connectors;
        this.connectorSpinner = connectorSpinner;
        this.countrySpinner = countrySpinner;
        this.countries = countries;
        this.settings = settings;
        this.chargingSpeedSlider = chargingSpeedSlider;
        this.availableSwitch = availableSwitch;
        this.reservedSwitch = reservedSwitch;
        this.ratingSlider = ratingSlider;
    }

    @Override
    public final void onClick(View it) {
        boolean acChecked = this.acCheckBox.isChecked();
        boolean dcChecked = this.dcCheckBox.isChecked();
        // At least one of AC and DC must be checked; otherwise only a toast is shown and nothing
        // is saved.
        if (!acChecked && !dcChecked) {
            Toast.makeText(this.fragment.requireContext(), 2131886338, Toast.LENGTH_SHORT).show();

        } else {
            // an empty field means no limit; otherwise it must be a positive number
            Editable minText = this.minPowerInput.getText();
            // Null text is treated as empty, and an empty field leaves the limit unset.
            String priceInput = minText != null ? minText.toString() : null;
            String priceInput2 = StringsKt.trim((CharSequence) (priceInput == null ? "" : priceInput)).toString();
            Double minPrice;
            if (priceInput2.length() == 0) {
                this.minPowerLayout.setError(null);
                minPrice = null;
            } else {
                // When S(...) holds, the value becomes null and is rejected by the check below.
                if (StringsKt.isBlank(priceInput2)) {
                    minPrice = null;
                } else {
                    // The field is prefilled in German format, e.g. "0,35", so ',' is passed to be
                    // mapped to '.' before parsing.
                    minPrice = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) priceInput2).toString().replace(',', '.'));
                }
                // Zero, negative or unparsable values set the field error and end the click.
                // Nothing is saved, and the max field is not checked on this click.
                if (minPrice == null || minPrice <= 0.0) {
                    this.minPowerLayout.setError(this.fragment.getString(2131886331));
                    return;
                }
                // Clears an error left over from an earlier click.
                this.minPowerLayout.setError(null);
            }

            Editable maxText = this.maxPowerInput.getText();
            String maxInput = maxText != null ? maxText.toString() : null;
            String maxInput2 = StringsKt.trim((CharSequence) (maxInput != null ? maxInput : "")).toString();
            Double maxPrice;
            if (maxInput2.length() == 0) {
                this.maxPowerLayout.setError(null);
                maxPrice = null;
            } else {
                if (StringsKt.isBlank(maxInput2)) {
                    maxPrice = null;
                } else {
                    maxPrice = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) maxInput2).toString().replace(',', '.'));
                }
                // The same rules as the min field apply. Both fields share one error text.
                if (maxPrice == null || maxPrice <= 0.0) {
                    this.maxPowerLayout.setError(this.fragment.getString(2131886331));
                    return;
                }
                this.maxPowerLayout.setError(null);
            }

            // When both limits are set and minPrice is greater than maxPrice, the max field gets
            // an error and saving is skipped. There is no return, because saving sits in the else
            // branch.
            if (maxPrice != null && minPrice != null && minPrice > maxPrice) {
                this.maxPowerLayout.setError(this.fragment.getString(2131886335));
            } else {
                // Position 0 is the "any" entry and is stored as null. Other positions index
                // brands directly, because the adapter was built from this same list.
                String regionFilter = this.brandSpinner.getSelectedItemPosition() <= 0 ? null : (String) this.brands.get(this.brandSpinner.getSelectedItemPosition());

                // Position 0 maps to the null connector, which means any connector.
                String connectorFilter = (String) CollectionsKt.getOrNull(this.connectors, this.connectorSpinner.getSelectedItemPosition());

                String operatorFilter = this.countrySpinner.getSelectedItemPosition() <= 0 ? null : (String) this.countries.get(this.countrySpinner.getSelectedItemPosition());

                boolean showAc = acChecked;
                boolean showDc = dcChecked;
                // Slider values are truncated to int, e.g. 49.9 becomes 49.
                int minPowerKw = (int) this.chargingSpeedSlider.getValue();
                boolean onlyAvailable = this.availableSwitch.isChecked();
                boolean onlyReservable = this.reservedSwitch.isChecked();
                int useCurrentLocation = (int) this.ratingSlider.getValue();
                this.settings.saveFilters(new FilterState(showAc, showDc, minPowerKw, connectorFilter, operatorFilter, onlyAvailable, minPrice, maxPrice, useCurrentLocation, regionFilter, onlyReservable));
                // A distance of 1 or more needs a known location. The filters are saved anyway,
                // and only a warning is shown.
                if (this.ratingSlider.getValue() >= 1.0F) {
                    if (AppState.repository().location == null) {
                        Toast.makeText(this.fragment.requireContext(), 2131886330, Toast.LENGTH_LONG).show();
                    }
                }

                this.fragment.getParentFragmentManager().setFragmentResult("filters_applied", new Bundle());

                this.fragment.dismiss();
            }
        }
    }
}
