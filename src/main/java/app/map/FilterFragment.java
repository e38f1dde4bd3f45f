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
        View v = inflater.inflate(2131492915, container, false);
        return v;
    }

    /**
     * Values below 1 use one fixed string. From 1 upward the value goes into a formatted string,
     * e.g. 50.0 gives "50" and 7.4 gives "7,4", since the German locale uses a decimal comma.
     */
    public static final void refresh(TextView view, FilterFragment fragment, float value) {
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

    /**
     * Fills the sheet from the saved filters, then wires up the sliders and the two buttons.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        CheckBox acCheckBox = (CheckBox) view.findViewById(2131296413);
        CheckBox dcCheckBox = (CheckBox) view.findViewById(2131296414);
        Slider chargingSpeedSlider = (Slider) view.findViewById(2131296739);
        TextView chargingSpeedLabel = (TextView) view.findViewById(2131296740);
        Slider ratingSlider = (Slider) view.findViewById(2131296489);
        TextView ratingLabel = (TextView) view.findViewById(2131296490);
        Spinner connectorSpinner = (Spinner) view.findViewById(2131296809);
        Spinner countrySpinner = (Spinner) view.findViewById(2131296807);
        SwitchMaterial availableSwitch = (SwitchMaterial) view.findViewById(2131296836);
        SwitchMaterial reservedSwitch = (SwitchMaterial) view.findViewById(2131296837);
        TextInputEditText minPowerInput = (TextInputEditText) view.findViewById(2131296742);
        TextInputLayout minPowerLayout = (TextInputLayout) view.findViewById(2131296743);
        TextInputEditText maxPowerInput = (TextInputEditText) view.findViewById(2131296638);
        TextInputLayout maxPowerLayout = (TextInputLayout) view.findViewById(2131296639);
        Spinner brandSpinner = (Spinner) view.findViewById(2131296808);
        MaterialButton applyButton = (MaterialButton) view.findViewById(2131296377);
        MaterialButton resetButton = (MaterialButton) view.findViewById(2131296379);
        StationRepository settings = AppState.repository();
        FilterState filters = settings.loadFilters();

        acCheckBox.setChecked(filters.ac);
        dcCheckBox.setChecked(filters.dc);
        chargingSpeedSlider.setValue((float) RangesKt.coerceIn(filters.minPowerKw, 0, 300));
        ratingSlider.setValue((float) RangesKt.coerceIn(filters.maxDistanceKm, 0, 100));
        availableSwitch.setChecked(filters.onlyAvailable);
        reservedSwitch.setChecked(filters.openNow);
        Number minPrice = filters.minPrice;
        if (minPrice != null) {
            // Two decimals in the German locale, e.g. 0.35 becomes "0,35". The submit listener
            // accepts this comma form.
            minPowerInput.setText((CharSequence)String.format(Locale.GERMANY, "%.2f", Arrays.copyOf(new Object[]{minPrice.doubleValue()}, 1)));
        }

        Number maxPrice = filters.maxPrice;
        if (maxPrice != null) {
            maxPowerInput.setText((CharSequence)String.format(Locale.GERMANY, "%.2f", Arrays.copyOf(new Object[]{maxPrice.doubleValue()}, 1)));
        }

        // first entry means "any", followed by the sorted distinct brands of the loaded stations
        ArrayList brands = new ArrayList();
        // Index 0 is "any", so real brands start at 1.
        brands.add(getString(2131886320));
        Snapshot snapshot = settings.snapshot;
        List emptyList = CollectionsKt.emptyList();
        List brandNames;
        // With no snapshot, only "any" is offered. A saved brand then is not found and falls back
        // to 0, and the next submit stores null.
        if (snapshot == null) {
            brandNames = emptyList;
        } else {
            ArrayList names = new ArrayList();
            for (Station station : (Iterable<Station>) snapshot.stations) {
                String brand = station.region;
                if (brand != null) {
                    names.add(brand);
                }
            }
            brandNames = CollectionsKt.sortedWith(CollectionsKt.distinct(names), Collator.getInstance(Locale.forLanguageTag("el-GR")));
        }
        brands.addAll(brandNames);
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, brands);
        brandSpinner.setAdapter(adapter);
        String region = filters.region;
        int regionIndex = region != null ? brands.indexOf(region) : 0;
        // indexOf returns -1 for a brand missing from the list, so the selection is reset to
        // "any".
        brandSpinner.setSelection(regionIndex < 0 ? 0 : regionIndex);

        // Both lists must keep the same length and order, because spinner position i saves
        // connectors[i]. A null saved connector matches index 0.
        List connectors = Arrays.asList(new String[]{null, "T2", "CCS2", "CHADEMO", "SCHUKO"});
        List connectorLabels = Arrays.asList(new String[]{getString(2131886319), "Type 2", "CCS2", "CHAdeMO", "Schuko"});

        adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, connectorLabels);
        connectorSpinner.setAdapter(adapter);
        int connectorIndex = connectors.indexOf(filters.standard);
        connectorSpinner.setSelection(connectorIndex < 0 ? 0 : connectorIndex);

        ArrayList countries = new ArrayList();
        // This uses the same "any" label as the connector list.
        countries.add(getString(2131886319));

        snapshot = settings.snapshot;
        List countryNames;
        if (snapshot == null) {
            countryNames = emptyList;
        } else {
            ArrayList names = new ArrayList();
            for (Station station : (Iterable<Station>) snapshot.stations) {
                String stationCountry = station.operator;
                if (stationCountry != null) {
                    names.add(stationCountry);
                }
            }
            countryNames = CollectionsKt.sortedWith(CollectionsKt.distinct(names), Collator.getInstance(Locale.forLanguageTag("el-GR")));
        }
        countries.addAll(countryNames);

        adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, countries);
        countrySpinner.setAdapter(adapter);
        String country = filters.operator;
        int countryIndex = country != null ? countries.indexOf(country) : 0;
        countrySpinner.setSelection(countryIndex < 0 ? 0 : countryIndex);
        // Labels are set once up front, because the slider listeners only update them on change.
        refresh(chargingSpeedLabel, this, chargingSpeedSlider.getValue());

        chargingSpeedSlider.addOnChangeListener(new SliderChangeListener(chargingSpeedLabel, this, 0));
        updateCountLabel(ratingLabel, this, ratingSlider.getValue());

        ratingSlider.addOnChangeListener(new SliderChangeListener(ratingLabel, this, 1));
        // The repository is passed as host and this fragment as extra, which matches the casts in
        // action 0.
        resetButton.setOnClickListener((View.OnClickListener)(new ScreenActionListener(settings, 0, this)));
        // brands, countries and connectors are the same instances the adapters show, so spinner
        // positions index them directly.
        View.OnClickListener submitListener = (View.OnClickListener)(new FilterSubmitListener(
                acCheckBox,
                dcCheckBox,
                this,
                minPowerInput,
                minPowerLayout,
                maxPowerInput,
                maxPowerLayout,
                brandSpinner,
                brands,
                connectors,
                connectorSpinner,
                countrySpinner,
                countries,
                settings,
                chargingSpeedSlider,
                availableSwitch,
                reservedSwitch,
                ratingSlider
        ));

        applyButton.setOnClickListener(submitListener);
    }

    /**
     * Values below 1 use one text; otherwise the value is truncated, e.g. 12.7 shows 12.
     */
    public static final void updateCountLabel(TextView view, FilterFragment fragment, float value) {
        view.setText(value < 1.0F ? fragment.getString(2131886327) : fragment.getString(2131886328, Integer.valueOf((int) value)));
    }
}
