/*
 * Shows the station filter form as a bottom sheet. onViewCreated reads the saved FilterState from
 * the shared repository and fills the checkboxes, sliders, switches, price fields and three
 * spinners from it. The region and operator spinners list the distinct non-null values of the
 * repository's current station snapshot, sorted with a Greek collator, behind a first catch-all
 * entry. Apply passes every control and the spinners' backing lists to FilterSubmitListener, which
 * validates and saves. Reset goes through ScreenActionListener action 0, which saves default
 * filters. Both post the "filters_applied" fragment result before dismissing the sheet.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.maps.AppState;
import app.station.FilterState;
import app.station.Snapshot;
import app.station.Station;
import app.station.StationRepository;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

// Bottom sheet for editing the station filters
public final class FilterFragment extends BottomSheetDialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(2131492915, container, false);
        return v;
    }

    /**
     * Values under 1 take a separate string. Otherwise the value is formatted with the German
     * locale, so the decimal mark is a comma, and passed into a format string. Example: 22.0 gives
     * "22" because 22 % 1 is 0, while 7.4 gives "7,4".
     */
    public static final void updatePowerLabel(TextView view, FilterFragment fragment, float value) {
        String text;
        if (value < 1.0F) {
            text = fragment.getString(2131886342);
        } else {
            Double boxed = (double) value;
            // whole numbers without decimals, otherwise one decimal
            text = fragment.getString(2131886343,
                    boxed % 1.0 == 0.0 ? String.format(Locale.GERMANY, "%.0f", Arrays.copyOf(new Object[]{boxed}, 1))
                            : String.format(Locale.GERMANY, "%.1f", Arrays.copyOf(new Object[]{boxed}, 1)));
        }
        view.setText(text);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        CheckBox acCheckBox = (CheckBox) view.findViewById(2131296413);
        CheckBox dcCheckBox = (CheckBox) view.findViewById(2131296414);
        Slider powerSlider = (Slider) view.findViewById(2131296739);
        TextView powerLabel = (TextView) view.findViewById(2131296740);
        Slider distanceSlider = (Slider) view.findViewById(2131296489);
        TextView distanceLabel = (TextView) view.findViewById(2131296490);
        Spinner connectorSpinner = (Spinner) view.findViewById(2131296809);
        Spinner operatorSpinner = (Spinner) view.findViewById(2131296807);
        SwitchMaterial availableSwitch = (SwitchMaterial) view.findViewById(2131296836);
        SwitchMaterial openNowSwitch = (SwitchMaterial) view.findViewById(2131296837);
        TextInputEditText minPriceInput = (TextInputEditText) view.findViewById(2131296742);
        TextInputLayout minPriceLayout = (TextInputLayout) view.findViewById(2131296743);
        TextInputEditText maxPriceInput = (TextInputEditText) view.findViewById(2131296638);
        TextInputLayout maxPriceLayout = (TextInputLayout) view.findViewById(2131296639);
        Spinner regionSpinner = (Spinner) view.findViewById(2131296808);
        MaterialButton applyButton = (MaterialButton) view.findViewById(2131296377);
        MaterialButton resetButton = (MaterialButton) view.findViewById(2131296379);
        // The same repository instance is handed to both button listeners, so loading and saving
        // go through one object.
        StationRepository repository = AppState.repository();
        FilterState filters = repository.loadFilters();

        acCheckBox.setChecked(filters.ac);
        dcCheckBox.setChecked(filters.dc);
        // Stored values are clamped before being shown: a saved 350 kW becomes 300 and a negative
        // distance becomes 0. The clamped value is what Apply saves if the slider is left
        // untouched.
        powerSlider.setValue((float) RangesKt.coerceIn(filters.minPowerKw, 0, 300));
        distanceSlider.setValue((float) RangesKt.coerceIn(filters.maxDistanceKm, 0, 100));
        availableSwitch.setChecked(filters.onlyAvailable);
        openNowSwitch.setChecked(filters.openNow);
        Number minPrice = filters.minPrice;
        if (minPrice != null) {
            // Prices are written with two decimals in German format, so 0.35 becomes "0,35".
            // FilterSubmitListener turns the comma back into a dot before parsing, so the value
            // survives a round trip. A null price leaves the field empty, which is read back as no
            // limit.
            minPriceInput.setText(String.format(Locale.GERMANY, "%.2f", Arrays.copyOf(new Object[]{minPrice.doubleValue()}, 1)));
        }

        Number maxPrice = filters.maxPrice;
        if (maxPrice != null) {
            maxPriceInput.setText(String.format(Locale.GERMANY, "%.2f", Arrays.copyOf(new Object[]{maxPrice.doubleValue()}, 1)));
        }

        // first entry means "any", followed by the sorted distinct regions of the loaded stations
        ArrayList regions = new ArrayList();
        // Index 0 is "any", so real regions start at 1.
        regions.add(getString(2131886320));
        Snapshot snapshot = repository.snapshot;
        List emptyList = CollectionsKt.emptyList();
        List regionNames;
        // With no snapshot, only "any" is offered. A saved region then is not found and falls back
        // to 0, and the next submit stores null.
        if (snapshot == null) {
            regionNames = emptyList;
        } else {
            // Stations with a null region are skipped. distinct runs before sorting, so each name
            // appears once.
            ArrayList names = new ArrayList();
            for (Station station : (Iterable<Station>) snapshot.stations) {
                String stationRegion = station.region;
                if (stationRegion != null) {
                    names.add(stationRegion);
                }
            }
            // The collator orders names by Greek-language rules instead of by raw character codes.
            regionNames = CollectionsKt.sortedWith(CollectionsKt.distinct(names), Collator.getInstance(Locale.forLanguageTag("el-GR")));
        }
        regions.addAll(regionNames);
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, regions);
        regionSpinner.setAdapter(adapter);
        String region = filters.region;
        // A null saved region means no filter and selects entry 0 without a lookup.
        int regionIndex = region != null ? regions.indexOf(region) : 0;
        // indexOf returns -1 for a region missing from the list, so the selection is reset to
        // "any".
        regionSpinner.setSelection(regionIndex < 0 ? 0 : regionIndex);

        // connectors and connectorLabels are parallel lists: spinner position i shows
        // connectorLabels[i] and stands for connectors[i]. A null saved standard matches the null
        // at index 0 through indexOf. An unknown code gets -1 and also falls back to 0.
        List connectors = Arrays.asList(new String[]{null, "T2", "CCS2", "CHADEMO", "SCHUKO"});
        List connectorLabels = Arrays.asList(new String[]{getString(2131886319), "Type 2", "CCS2", "CHAdeMO", "Schuko"});

        adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, connectorLabels);
        connectorSpinner.setAdapter(adapter);
        int connectorIndex = connectors.indexOf(filters.standard);
        connectorSpinner.setSelection(connectorIndex < 0 ? 0 : connectorIndex);

        ArrayList operators = new ArrayList();
        operators.add(getString(2131886319));

        // The snapshot is read again here, and the operator list is built the same way as the
        // region list: non-null names, distinct, Greek collation, after the catch-all entry.
        snapshot = repository.snapshot;
        List operatorNames;
        if (snapshot == null) {
            operatorNames = emptyList;
        } else {
            ArrayList names = new ArrayList();
            for (Station station : (Iterable<Station>) snapshot.stations) {
                String stationOperator = station.operator;
                if (stationOperator != null) {
                    names.add(stationOperator);
                }
            }
            operatorNames = CollectionsKt.sortedWith(CollectionsKt.distinct(names), Collator.getInstance(Locale.forLanguageTag("el-GR")));
        }
        operators.addAll(operatorNames);

        adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, operators);
        operatorSpinner.setAdapter(adapter);
        String operator = filters.operator;
        int operatorIndex = operator != null ? operators.indexOf(operator) : 0;
        operatorSpinner.setSelection(operatorIndex < 0 ? 0 : operatorIndex);
        // Labels are filled once from the current slider values before the change listeners are
        // attached, so they are correct even if the user never moves a slider.
        updatePowerLabel(powerLabel, this, powerSlider.getValue());

        powerSlider.addOnChangeListener(new SliderChangeListener(powerLabel, this, 0));
        updateDistanceLabel(distanceLabel, this, distanceSlider.getValue());

        distanceSlider.addOnChangeListener(new SliderChangeListener(distanceLabel, this, 1));
        // Reset saves a default FilterState, posts "filters_applied" and dismisses the sheet
        // without reading any of the form's controls.
        resetButton.setOnClickListener(new ScreenActionListener(repository, 0, this));
        // regions, operators and connectors are the same instances the adapters show, so spinner
        // positions index them directly.
        View.OnClickListener submitListener = new FilterSubmitListener(
                acCheckBox,
                dcCheckBox,
                this,
                minPriceInput,
                minPriceLayout,
                maxPriceInput,
                maxPriceLayout,
                regionSpinner,
                regions,
                connectors,
                connectorSpinner,
                operatorSpinner,
                operators,
                repository,
                powerSlider,
                availableSwitch,
                openNowSwitch,
                distanceSlider
        );

        applyButton.setOnClickListener(submitListener);
    }

    /**
     * Values under 1 use a separate string, the same threshold FilterSubmitListener uses before
     * warning about a missing location. Otherwise the value is truncated to whole kilometres, so
     * 12.7 shows as 12.
     */
    public static final void updateDistanceLabel(TextView view, FilterFragment fragment, float value) {
        view.setText(value < 1.0F ? fragment.getString(2131886327) : fragment.getString(2131886328, Integer.valueOf((int) value)));
    }
}
