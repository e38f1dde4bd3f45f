package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import app.charge.ChargingNetworks;
import app.format.StationFormatter;
import app.maps.AppState;
import app.station.Station;
import app.station.StationRepository;
import gr.evveren.fortisi.FortisiApp;
import gr.evveren.fortisi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

/**
 * This sheet shows one station at a time; selected holds the station on display.
 */
public final class PlaceSheet {
    public final BottomSheetBehavior behavior;
    public final MaterialButton directionsButton;
    public final TextView extraView;
    public final ImageButton favoriteButton;
    public final TextView hintView;
    public final TextView infoView;
    public final Function0 onClosed;
    public final Fragment owner;
    public final MaterialButton reserveButton;
    public Station selected;
    public final View sheetView;
    public final TextView statusView;
    public final TextView subtitleView;
    public final TextView tagsView;
    public final TextView titleView;

    public PlaceSheet(Fragment baseFragment, View view, Function0 clickHandler) {
        Intrinsics.checkNotNullParameter(view, "root");
        Intrinsics.checkNotNullParameter(clickHandler, "onClosed");
        this.owner = baseFragment;
        this.onClosed = clickHandler;
        View findViewById = view.findViewById(R.id.sheetPlace);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.sheetView = findViewById;
        BottomSheetBehavior from = BottomSheetBehavior.from(findViewById);
        Intrinsics.checkNotNullExpressionValue(from, "from(...)");
        this.behavior = from;
        View findViewById2 = view.findViewById(R.id.placeTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.titleView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.placeSubtitle);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.subtitleView = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.placeStatus);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.statusView = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.placeInfo);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.infoView = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.placeExtra);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.extraView = (TextView) findViewById6;
        View findViewById7 = view.findViewById(R.id.placeTags);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.tagsView = (TextView) findViewById7;
        View findViewById8 = view.findViewById(R.id.placeHint);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");
        this.hintView = (TextView) findViewById8;
        View findViewById9 = view.findViewById(R.id.btnPlaceFavorite);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(...)");
        this.favoriteButton = (ImageButton) findViewById9;
        View findViewById10 = view.findViewById(R.id.btnPlaceDetails);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "findViewById(...)");
        this.directionsButton = (MaterialButton) findViewById10;
        View findViewById11 = view.findViewById(R.id.btnPlacePrereserve);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(...)");
        MaterialButton materialButton = (MaterialButton) findViewById11;
        this.reserveButton = materialButton;
        from.setHideable(true);
        from.setState(5);
        SheetStateCallback sheetStateCallback = new SheetStateCallback(0, this);
        // addBottomSheetCallback skips a callback that is already in the list, so it is never
        // registered twice.
        from.addBottomSheetCallback(sheetStateCallback);
        // The second argument chooses which action each button runs, so each button needs its own
        // index.
        view.findViewById(R.id.btnPlaceShare).setOnClickListener(new StationSheetClickListener(this, 2));
        findViewById9.setOnClickListener(new StationSheetClickListener(this, 1));
        view.findViewById(R.id.btnPlaceClose).setOnClickListener(new StationSheetClickListener(this, 0));
        view.findViewById(R.id.btnPlaceOpen).setOnClickListener(new StationSheetClickListener(this, 3));
        findViewById10.setOnClickListener(new StationSheetClickListener(this, 4));
        materialButton.setOnClickListener(new StationSheetClickListener(this, 5));
    }

    /**
     * The icon and description follow favorites membership, so call this again after a toggle.
     */
    public final void updateFavoriteIcon(Station station) {
        StationRepository stationRepository = FortisiApp.repository;
        boolean contains = AppState.repository().getFavorites().contains(station.id);
        this.favoriteButton.setImageResource(contains ? 2131230956 : 2131230957);
        int i = contains ? 2131886311 : 2131886309;
        this.favoriteButton.setContentDescription(this.owner.getString(i));
    }

    public final void showPlace(Station station) {
        CharSequence charSequence;
        CharSequence charSequence2;
        String str;
        Intrinsics.checkNotNullParameter(station, "s");
        Fragment baseFragment = this.owner;
        Context requireContext = baseFragment.requireContext();
        Station station2 = this.selected;
        // This compares against the previous selection before it is overwritten. The result
        // decides below whether the hint is reset and info text reloaded.
        boolean areEqual = Intrinsics.areEqual(station2 != null ? station2.id : null, station.id);
        this.selected = station;
        this.sheetView.setVisibility(0);
        String str3 = station.name;
        this.titleView.setText(str3);
        // Address and city are joined with ", ". A blank result is replaced by a fallback string.
        String subtitle = String.join(", ", ArraysKt.filterNotNull(new String[]{station.address, station.city}));
        if (StringsKt.isBlank(subtitle)) {
            subtitle = requireContext.getString(2131886126);
            Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
        }
        StationRepository stationRepository = FortisiApp.repository;
        Number distanceTo = AppState.repository().distanceTo(station);
        if (distanceTo != null) {
            double doubleValue = distanceTo.doubleValue();
            // The distance is in km. Below 1 it is shown in metres, for example 0.25 becomes 250
            // m.
            if (doubleValue < 1.0d) {
                str = MathKt.roundToInt(doubleValue * 1000) + " m";
            } else {
                // Locale.GERMANY gives a comma decimal separator, for example 12.34 becomes "12,3
                // km".
                str = String.format(Locale.GERMANY, "%.1f km", Arrays.copyOf(new Object[]{Double.valueOf(doubleValue)}, 1)).replace(',', ',');
            }
            StringBuilder sb = new StringBuilder();
            sb.append(subtitle);
            sb.append(" · ");
            sb.append(str);
            String sb2 = sb.toString();
            if (sb2 != null) {
                subtitle = sb2;
            }
        }
        this.subtitleView.setText(subtitle);
        // Staleness is read once so the status, the availability tag and the reserve button all
        // agree.
        boolean isStale = AppState.repository().isStale();
        int statusColor = StationFormatter.statusColor(requireContext, station, isStale);
        String statusText = StationFormatter.statusText(requireContext, station, isStale);
        TextView textView = this.statusView;
        textView.setText(statusText);
        textView.setTextColor(statusColor);
        textView.setBackgroundTintList(StationFormatter.statusTint(statusColor));
        String chargingSummary = StationFormatter.powerSummary(requireContext, station);
        // The summary text is still set when hidden, and the content description below reads it
        // back.
        this.infoView.setVisibility(StringsKt.isBlank(chargingSummary) ? 8 : 0);
        this.infoView.setText(chargingSummary + " · " + StationFormatter.summaryOf(station));
        this.extraView.setText(StationFormatter.detailsText(requireContext, station));
        ArrayList arrayList = new ArrayList();
        String str4 = station.operator;
        if (str4 != null) {
            arrayList.add(str4);
        }
        int i = station.points;
        Object[] objArr = {Integer.valueOf(i)};
        Resources resources = requireContext.getResources();
        arrayList.add(resources.getQuantityString(2131755010, i, objArr));
        int i2 = station.availablePoints;
        // The free-of-total tag appears only with fresh data and at least one point.
        if (!isStale && i > 0) {
            arrayList.add(requireContext.getString(2131886139, Integer.valueOf(i2), Integer.valueOf(i)));
        }
        this.tagsView.setText(String.join(" · ", arrayList));
        updateFavoriteIcon(station);
        String findNetworkPackage = ChargingNetworks.findNetworkPackage(str4);
        // The button names the operator only when a matching network app is installed; otherwise
        // it uses the generic text.
        if (findNetworkPackage != null && ChargingNetworks.isAppInstalled(requireContext, findNetworkPackage)) {
            if (str4 != null) {
                // first two words of the operator name
                charSequence = String.join(" ", CollectionsKt.take(StringsKt.split(str4, new char[]{' '}, false, 0), 2));
                if (charSequence == null) {
                    charSequence = "";
                }
            } else {
                charSequence = "";
            }
            charSequence2 = requireContext.getString(2131886732, charSequence);
        } else {
            charSequence2 = requireContext.getString(2131886731);
        }
        this.directionsButton.setText(charSequence2);
        // The reserve button shows only when no point is free. That is the opposite of mode 0 in
        // FilterPredicate, which needs a free point.
        this.reserveButton.setVisibility(station.hasDynamic && i2 == 0 && !isStale ? 0 : 8);
        if (this.behavior.getState() == 5) {
            this.behavior.setState(4);
        }
        CharSequence text = this.statusView.getText();
        CharSequence text2 = this.infoView.getText();
        CharSequence text3 = this.extraView.getText();
        // The description is built from the views' current text, so it must come after all of them
        // are set.
        this.sheetView.setContentDescription(str3 + ". " + ((Object) text) + ". " + ((Object) text2) + ". " + ((Object) text3));
        // Showing the same station again keeps the hint and skips reloading. Info text is loaded
        // only for stations with hasDynamic.
        if (!areEqual) {
            this.hintView.setVisibility(8);
            if (station.hasDynamic) {
                LoadInfoTextKt.launchLoadInfoText(this, station);
            }
        }
    }
}
