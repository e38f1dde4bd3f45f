package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import app.charge.ChargingNetworks;
import app.format.StationFormatter;
import app.maps.AppState;
import app.station.Station;
import app.station.StationRepository;
import app.text.TextFormatter;
import gr.evveren.fortisi.FortisiApp;
import gr.evveren.fortisi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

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
    public final m2.a_2 onClosed;
    public final m0.s_2 owner;
    public final MaterialButton reserveButton;
    public Station selected;
    public final View sheetView;
    public final TextView statusView;
    public final TextView subtitleView;
    public final TextView tagsView;
    public final TextView titleView;

    public PlaceSheet(m0.s_2 baseFragment, View view, m2.a_2 clickHandler) {
        n2.g_2.e(view, "root");
        n2.g_2.e(clickHandler, "onClosed");
        this.owner = baseFragment;
        this.onClosed = clickHandler;
        View findViewById = view.findViewById(R.id.sheetPlace);
        n2.g_2.d(findViewById, "findViewById(...)");
        this.sheetView = findViewById;
        BottomSheetBehavior from = BottomSheetBehavior.from(findViewById);
        n2.g_2.d(from, "from(...)");
        this.behavior = from;
        View findViewById2 = view.findViewById(R.id.placeTitle);
        n2.g_2.d(findViewById2, "findViewById(...)");
        this.titleView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.placeSubtitle);
        n2.g_2.d(findViewById3, "findViewById(...)");
        this.subtitleView = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.placeStatus);
        n2.g_2.d(findViewById4, "findViewById(...)");
        this.statusView = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.placeInfo);
        n2.g_2.d(findViewById5, "findViewById(...)");
        this.infoView = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.placeExtra);
        n2.g_2.d(findViewById6, "findViewById(...)");
        this.extraView = (TextView) findViewById6;
        View findViewById7 = view.findViewById(R.id.placeTags);
        n2.g_2.d(findViewById7, "findViewById(...)");
        this.tagsView = (TextView) findViewById7;
        View findViewById8 = view.findViewById(R.id.placeHint);
        n2.g_2.d(findViewById8, "findViewById(...)");
        this.hintView = (TextView) findViewById8;
        View findViewById9 = view.findViewById(R.id.btnPlaceFavorite);
        n2.g_2.d(findViewById9, "findViewById(...)");
        this.favoriteButton = (ImageButton) findViewById9;
        View findViewById10 = view.findViewById(R.id.btnPlaceDetails);
        n2.g_2.d(findViewById10, "findViewById(...)");
        this.directionsButton = (MaterialButton) findViewById10;
        View findViewById11 = view.findViewById(R.id.btnPlacePrereserve);
        n2.g_2.d(findViewById11, "findViewById(...)");
        MaterialButton materialButton = (MaterialButton) findViewById11;
        this.reserveButton = materialButton;
        from.I(true);
        from.K(5);
        SheetStateCallback sheetStateCallback = new SheetStateCallback(0, this);
        ArrayList arrayList = from.a0_3;
        // The callback is added only if it isn't already in the list, so it is never registered
        // twice.
        if (!arrayList.contains(sheetStateCallback)) {
            arrayList.add(sheetStateCallback);
        }
        // The second argument chooses which action each button runs, so each button needs its own
        // index.
        view.findViewById(R.id.btnPlaceShare).setOnClickListener(new StationSheetClickListener(this, 0));
        findViewById9.setOnClickListener(new StationSheetClickListener(this, 1));
        view.findViewById(R.id.btnPlaceClose).setOnClickListener(new StationSheetClickListener(this, 2));
        view.findViewById(R.id.btnPlaceOpen).setOnClickListener(new StationSheetClickListener(this, 3));
        findViewById10.setOnClickListener(new StationSheetClickListener(this, 4));
        materialButton.setOnClickListener(new StationSheetClickListener(this, 5));
    }

    /**
     * The icon and description follow favorites membership, so call this again after a toggle.
     */
    public final void updateFavoriteIcon(Station station) {
        StationRepository stationRepository = FortisiApp.container;
        boolean contains = AppState.getRepository().getFavorites().contains(station.id);
        this.favoriteButton.setImageResource(contains ? 2131230956 : 2131230957);
        int i = contains ? 2131886311 : 2131886309;
        this.favoriteButton.setContentDescription(this.owner.n(i));
    }

    public final void showPlace(Station station) {
        CharSequence charSequence;
        CharSequence charSequence2;
        String str;
        n2.g_2.e(station, "s");
        m0.s_2 baseFragment = this.owner;
        Context requireContext = baseFragment.O();
        Station station2 = this.selected;
        // This compares against the previous selection before it is overwritten. The result
        // decides below whether the hint is reset and info text reloaded.
        boolean areEqual = n2.g_2.a(station2 != null ? station2.id : null, station.id);
        this.selected = station;
        this.sheetView.setVisibility(0);
        String str3 = station.name;
        this.titleView.setText(str3);
        // Address and city are joined with ", ". A blank result is replaced by a fallback string.
        String subtitle = c2.f_2.U(c2.e_2.Q(new String[]{station.address, station.city}), ", ", null, null, null, 62);
        if (u2.l_2.S(subtitle)) {
            subtitle = requireContext.getString(2131886126);
            n2.g_2.d(subtitle, "getString(...)");
        }
        StationRepository stationRepository = FortisiApp.container;
        Number distanceTo = AppState.getRepository().distanceTo(station);
        if (distanceTo != null) {
            double doubleValue = distanceTo.doubleValue();
            // The distance is in km. Below 1 it is shown in metres, for example 0.25 becomes 250
            // m.
            if (doubleValue < 1.0d) {
                str = TextFormatter.withUnit(T0.d_2.D(doubleValue * 1000), " m");
            } else {
                // Locale.GERMANY gives a comma decimal separator, for example 12.34 becomes "12,3
                // km".
                str = u2.l_2.W(String.format(Locale.GERMANY, "%.1f km", Arrays.copyOf(new Object[]{Double.valueOf(doubleValue)}, 1)), ',', ',');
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
        boolean isStale = AppState.getRepository().isStale();
        int statusColor = StationFormatter.statusColor(requireContext, station, isStale);
        String statusText = StationFormatter.statusText(requireContext, station, isStale);
        TextView textView = this.statusView;
        textView.setText(statusText);
        textView.setTextColor(statusColor);
        textView.setBackgroundTintList(StationFormatter.statusTint(statusColor));
        String chargingSummary = StationFormatter.chargingSummary(requireContext, station);
        // The summary text is still set when hidden, and the content description below reads it
        // back.
        this.infoView.setVisibility(u2.l_2.S(chargingSummary) ? 8 : 0);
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
        this.tagsView.setText(c2.f_2.U(arrayList, " · ", null, null, null, 62));
        updateFavoriteIcon(station);
        String findNetworkPackage = ChargingNetworks.findNetworkPackage(str4);
        // The button names the operator only when a matching network app is installed; otherwise
        // it uses the generic text.
        if (findNetworkPackage != null && ChargingNetworks.isAppInstalled(requireContext, findNetworkPackage)) {
            if (str4 != null) {
                // first two words of the operator name
                charSequence = c2.f_2.U(c2.f_2.a0(u2.l_2.a0(str4, new char[]{' '}), 2), " ", null, null, null, 62);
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
        if (this.behavior.N == 5) {
            this.behavior.K(4);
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
                v2.s_2.h(androidx.lifecycle.N_2.d(baseFragment.p()), null, new LoadInfoText(this, station, null), 3);
            }
        }
    }
}
