/*
 * Handles Apply on the filter sheet by checking the form, building a FilterState from every
 * control and saving it through the repository. The checks run in order and stop at the first
 * failure: at least one of AC and DC must be checked, then each price field must be valid, then
 * the minimum must not exceed the maximum. A failure leaves the sheet open with a toast or a field
 * error and nothing saved. After saving, a toast warns when a distance limit is set but there is
 * no location, then the "filters_applied" result is posted and the sheet is dismissed.
 */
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
    /**
     * Used for the context, strings, the parent fragment manager and dismiss. Clicks must arrive
     * while the fragment is attached, or requireContext throws.
     */
    public final FilterFragment fragment;
    public final TextInputEditText minPriceInput;
    public final TextInputLayout minPriceLayout;
    public final TextInputEditText maxPriceInput;
    public final TextInputLayout maxPriceLayout;
    public final Spinner regionSpinner;
    /**
     * regions and operators are the spinners' own entry lists, with the "any" entry at index 0.
     * connectors lines up with the connector spinner and holds null at index 0.
     */
    public final ArrayList regions;
    public final List connectors;
    public final Spinner connectorSpinner;
    public final Spinner operatorSpinner;
    public final ArrayList operators;
    public final StationRepository repository;
    public final Slider powerSlider;
    public final SwitchMaterial availableSwitch;
    public final SwitchMaterial openNowSwitch;
    public final Slider distanceSlider;

    /**
     * Only stores the references. Nothing is read from the controls until a click, so onClick sees
     * their values at that moment.
     */
    public FilterSubmitListener(CheckBox acCheckBox, CheckBox dcCheckBox, FilterFragment fragment, TextInputEditText minPriceInput, TextInputLayout minPriceLayout, TextInputEditText maxPriceInput, TextInputLayout maxPriceLayout, Spinner regionSpinner, ArrayList regions, List connectors, Spinner connectorSpinner, Spinner operatorSpinner, ArrayList operators, StationRepository repository, Slider powerSlider, SwitchMaterial availableSwitch, SwitchMaterial openNowSwitch, Slider distanceSlider) {
        this.acCheckBox = acCheckBox;
        this.dcCheckBox = dcCheckBox;
        this.fragment = fragment;
        this.minPriceInput = minPriceInput;
        this.minPriceLayout = minPriceLayout;
        this.maxPriceInput = maxPriceInput;
        this.maxPriceLayout = maxPriceLayout;
        this.regionSpinner = regionSpinner;
        this.regions = regions;
        this.connectors = connectors;
        this.connectorSpinner = connectorSpinner;
        this.operatorSpinner = operatorSpinner;
        this.operators = operators;
        this.repository = repository;
        this.powerSlider = powerSlider;
        this.availableSwitch = availableSwitch;
        this.openNowSwitch = openNowSwitch;
        this.distanceSlider = distanceSlider;
    }

    @Override
    public final void onClick(View it) {
        boolean acChecked = this.acCheckBox.isChecked();
        boolean dcChecked = this.dcCheckBox.isChecked();
        // With neither type selected only a toast is shown. The form stays open, and no further
        // validation or saving happens.
        if (!acChecked && !dcChecked) {
            Toast.makeText(this.fragment.requireContext(), 2131886338, Toast.LENGTH_SHORT).show();

        } else {
            // an empty field means no limit; otherwise it must be a positive number
            Editable minText = this.minPriceInput.getText();
            // A null Editable is treated as empty text, and surrounding whitespace is trimmed, so
            // a field holding only spaces counts as no limit.
            String minInput = minText != null ? minText.toString() : null;
            String minTrimmed = StringsKt.trim(minInput == null ? "" : minInput).toString();
            Double minPrice;
            if (minTrimmed.length() == 0) {
                this.minPriceLayout.setError(null);
                minPrice = null;
            } else {
                // When isBlank(...) holds, the value becomes null and is rejected by the check below.
                if (StringsKt.isBlank(minTrimmed)) {
                    minPrice = null;
                } else {
                    // A comma decimal mark is accepted by turning it into a dot: "0,35" parses to
                    // 0.35, while "abc" gives null and "0" gives 0.0, and both of these are then
                    // rejected.
                    minPrice = StringsKt.toDoubleOrNull(StringsKt.trim(minTrimmed).toString().replace(',', '.'));
                }
                // Zero and negative limits are rejected. The method returns here, so the max field
                // is not checked, and any earlier error on it stays shown.
                if (minPrice == null || minPrice <= 0.0) {
                    this.minPriceLayout.setError(this.fragment.getString(2131886331));
                    return;
                }
                this.minPriceLayout.setError(null);
            }

            // The maximum is read and parsed by the same rules as the minimum.
            Editable maxText = this.maxPriceInput.getText();
            String maxInput = maxText != null ? maxText.toString() : null;
            String maxTrimmed = StringsKt.trim(maxInput != null ? maxInput : "").toString();
            Double maxPrice;
            if (maxTrimmed.length() == 0) {
                this.maxPriceLayout.setError(null);
                maxPrice = null;
            } else {
                if (StringsKt.isBlank(maxTrimmed)) {
                    maxPrice = null;
                } else {
                    maxPrice = StringsKt.toDoubleOrNull(StringsKt.trim(maxTrimmed).toString().replace(',', '.'));
                }
                if (maxPrice == null || maxPrice <= 0.0) {
                    this.maxPriceLayout.setError(this.fragment.getString(2131886331));
                    return;
                }
                this.maxPriceLayout.setError(null);
            }

            // When both limits are set and minPrice is greater than maxPrice, the max field gets
            // an error and saving is skipped. There is no return, because saving sits in the else
            // branch.
            if (maxPrice != null && minPrice != null && minPrice > maxPrice) {
                // Example: min "0,50" and max "0,30" give 0.5 > 0.3, so this branch runs. Equal
                // limits pass.
                this.maxPriceLayout.setError(this.fragment.getString(2131886335));
            } else {
                // Position 0 is the "any" entry and is stored as null. Other positions index
                // regions directly, because the adapter was built from this same list.
                String regionFilter = this.regionSpinner.getSelectedItemPosition() <= 0 ? null : (String) this.regions.get(this.regionSpinner.getSelectedItemPosition());

                // getOrNull turns an invalid position such as -1 into null, and position 0 maps to
                // the null entry of connectors, so both mean any connector.
                String connectorFilter = (String) CollectionsKt.getOrNull(this.connectors, this.connectorSpinner.getSelectedItemPosition());

                String operatorFilter = this.operatorSpinner.getSelectedItemPosition() <= 0 ? null : (String) this.operators.get(this.operatorSpinner.getSelectedItemPosition());

                boolean showAc = acChecked;
                boolean showDc = dcChecked;
                // Slider values are truncated to ints: 7.9 kW is saved as 7, and a distance of 0.5
                // is saved as 0.
                int minPowerKw = (int) this.powerSlider.getValue();
                boolean onlyAvailable = this.availableSwitch.isChecked();
                boolean openNow = this.openNowSwitch.isChecked();
                int maxDistanceKm = (int) this.distanceSlider.getValue();
                this.repository.saveFilters(new FilterState(showAc, showDc, minPowerKw, connectorFilter, operatorFilter, onlyAvailable, minPrice, maxPrice, maxDistanceKm, regionFilter, openNow));
                // A distance under 1 is not checked. At 1 or more, the toast appears only when the
                // app-wide repository has no location. The filters are already saved at this point
                // either way.
                if (this.distanceSlider.getValue() >= 1.0F) {
                    if (AppState.repository().location == null) {
                        Toast.makeText(this.fragment.requireContext(), 2131886330, Toast.LENGTH_LONG).show();
                    }
                }

                // Posted before dismiss. The Bundle is empty, so the new filters are available
                // only through the repository.
                this.fragment.getParentFragmentManager().setFragmentResult("filters_applied", new Bundle());

                this.fragment.dismiss();
            }
        }
    }
}
