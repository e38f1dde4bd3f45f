/*
 * Drives a bottom sheet that shows one Station's details: name, address and distance, status,
 * power summary, tags, favourite state and action buttons. The constructor looks up the sheet's
 * views, starts the sheet hidden, and connects one click listener class to six buttons, telling
 * them apart by index. showPlace fills every view from the station, the repository's distance and
 * staleness, and the StationFormatter helpers, then raises the sheet to collapsed if it was
 * hidden. The selected field carries state between calls, so showing the same station again
 * refreshes its text without hiding the hint or loading the extra info text again.
 */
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

public final class PlaceSheet {
    public final BottomSheetBehavior behavior;
    public final MaterialButton chargingAppButton;
    public final TextView extraView;
    public final ImageButton favoriteButton;
    public final TextView hintView;
    public final TextView infoView;
    public final Function0 onClosed;
    public final Fragment owner;
    public final MaterialButton reserveButton;
    /**
     * Holds the station last passed to showPlace; it is null until the first call.
     */
    public Station selected;
    public final View sheetView;
    public final TextView statusView;
    public final TextView subtitleView;
    public final TextView tagsView;
    public final TextView titleView;

    public PlaceSheet(Fragment owner, View root, Function0 onClosed) {
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(onClosed, "onClosed");
        this.owner = owner;
        this.onClosed = onClosed;
        // Each lookup is checked for null, so a root without these ids fails here rather than on
        // first use.
        View sheet = root.findViewById(R.id.sheetPlace);
        Intrinsics.checkNotNullExpressionValue(sheet, "findViewById(...)");
        this.sheetView = sheet;
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
        Intrinsics.checkNotNullExpressionValue(behavior, "from(...)");
        this.behavior = behavior;
        View findViewById2 = root.findViewById(R.id.placeTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.titleView = (TextView) findViewById2;
        View findViewById3 = root.findViewById(R.id.placeSubtitle);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.subtitleView = (TextView) findViewById3;
        View findViewById4 = root.findViewById(R.id.placeStatus);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.statusView = (TextView) findViewById4;
        View findViewById5 = root.findViewById(R.id.placeInfo);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.infoView = (TextView) findViewById5;
        View findViewById6 = root.findViewById(R.id.placeExtra);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.extraView = (TextView) findViewById6;
        View findViewById7 = root.findViewById(R.id.placeTags);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.tagsView = (TextView) findViewById7;
        View findViewById8 = root.findViewById(R.id.placeHint);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");
        this.hintView = (TextView) findViewById8;
        View favoriteView = root.findViewById(R.id.btnPlaceFavorite);
        Intrinsics.checkNotNullExpressionValue(favoriteView, "findViewById(...)");
        this.favoriteButton = (ImageButton) favoriteView;
        View chargingAppView = root.findViewById(R.id.btnPlaceDetails);
        Intrinsics.checkNotNullExpressionValue(chargingAppView, "findViewById(...)");
        this.chargingAppButton = (MaterialButton) chargingAppView;
        View findViewById11 = root.findViewById(R.id.btnPlacePrereserve);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(...)");
        MaterialButton reserveView = (MaterialButton) findViewById11;
        this.reserveButton = reserveView;
        behavior.setHideable(true);
        // Starting hidden lets showPlace tell a first display apart from a refresh of an open
        // sheet.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        SheetStateCallback sheetStateCallback = new SheetStateCallback(0, this);
        // addBottomSheetCallback skips a callback that is already in the list, so it is never
        // registered twice.
        behavior.addBottomSheetCallback(sheetStateCallback);
        // Listener indices: 0 close, 1 favourite, 2 share, 3 open, 4 charging app, 5 reserve.
        root.findViewById(R.id.btnPlaceShare).setOnClickListener(new StationSheetClickListener(this, 2));
        favoriteView.setOnClickListener(new StationSheetClickListener(this, 1));
        root.findViewById(R.id.btnPlaceClose).setOnClickListener(new StationSheetClickListener(this, 0));
        root.findViewById(R.id.btnPlaceOpen).setOnClickListener(new StationSheetClickListener(this, 3));
        chargingAppView.setOnClickListener(new StationSheetClickListener(this, 4));
        reserveView.setOnClickListener(new StationSheetClickListener(this, 5));
    }

    public final void updateFavoriteIcon(Station station) {
        // Favourite membership is looked up by station id, and the icon and its content
        // description change together.
        boolean favorite = AppState.repository().getFavorites().contains(station.id);
        this.favoriteButton.setImageResource(favorite ? 2131230956 : 2131230957);
        int descriptionRes = favorite ? 2131886311 : 2131886309;
        this.favoriteButton.setContentDescription(this.owner.getString(descriptionRes));
    }

    public final void showPlace(Station station) {
        CharSequence operatorWords;
        CharSequence buttonText;
        String distanceText;
        Intrinsics.checkNotNullParameter(station, "s");
        Fragment fragment = this.owner;
        Context context = fragment.requireContext();
        Station previous = this.selected;
        // Stations count as the same by id; with no previous selection this is false unless the
        // new id is itself null.
        boolean sameStation = Intrinsics.areEqual(previous != null ? previous.id : null, station.id);
        this.selected = station;
        this.sheetView.setVisibility(View.VISIBLE);
        String name = station.name;
        this.titleView.setText(name);
        // Null parts are skipped, so a missing city gives just the address; a blank result falls
        // back to a resource string.
        String subtitle = String.join(", ", ArraysKt.filterNotNull(new String[]{station.address, station.city}));
        if (StringsKt.isBlank(subtitle)) {
            subtitle = context.getString(2131886126);
            Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
        }
        Number distance = AppState.repository().distanceTo(station);
        if (distance != null) {
            double distanceKm = distance.doubleValue();
            // Under 1 km the distance is shown in whole metres, for example 0.4567 becomes "457
            // m"; otherwise it has one decimal in German format, for example 12.34 becomes "12,3
            // km".
            if (distanceKm < 1.0d) {
                distanceText = MathKt.roundToInt(distanceKm * 1000) + " m";
            } else {
                distanceText = String.format(Locale.GERMANY, "%.1f km", Arrays.copyOf(new Object[]{Double.valueOf(distanceKm)}, 1)).replace(',', ',');
            }
            StringBuilder sb = new StringBuilder();
            sb.append(subtitle);
            sb.append(" · ");
            sb.append(distanceText);
            String withDistance = sb.toString();
            if (withDistance != null) {
                subtitle = withDistance;
            }
        }
        this.subtitleView.setText(subtitle);
        // Staleness is read once and used for the status, the free-point tag and the reserve
        // button, so all three agree.
        boolean isStale = AppState.repository().isStale();
        int statusColor = StationFormatter.statusColor(context, station, isStale);
        String statusText = StationFormatter.statusText(context, station, isStale);
        TextView status = this.statusView;
        status.setText(statusText);
        status.setTextColor(statusColor);
        status.setBackgroundTintList(StationFormatter.statusTint(statusColor));
        String chargingSummary = StationFormatter.powerSummary(context, station);
        // Visibility depends only on the charging summary, but when visible the text also carries
        // the station summary.
        this.infoView.setVisibility(StringsKt.isBlank(chargingSummary) ? View.GONE : View.VISIBLE);
        this.infoView.setText(chargingSummary + " · " + StationFormatter.summaryOf(station));
        this.extraView.setText(StationFormatter.detailsText(context, station));
        ArrayList tags = new ArrayList();
        String operator = station.operator;
        if (operator != null) {
            tags.add(operator);
        }
        int points = station.points;
        Object[] pointsArgs = {Integer.valueOf(points)};
        Resources resources = context.getResources();
        // The plural form of the points text is chosen by the point count.
        tags.add(resources.getQuantityString(2131755010, points, pointsArgs));
        int freePoints = station.availablePoints;
        // The free-of-total tag is left out when the data is stale or the station has no points.
        if (!isStale && points > 0) {
            tags.add(context.getString(2131886139, Integer.valueOf(freePoints), Integer.valueOf(points)));
        }
        this.tagsView.setText(String.join(" · ", tags));
        updateFavoriteIcon(station);
        // When the operator maps to a package that is installed, the button names the operator;
        // otherwise it uses the generic text.
        String networkPackage = ChargingNetworks.findNetworkPackage(operator);
        if (networkPackage != null && ChargingNetworks.isAppInstalled(context, networkPackage)) {
            if (operator != null) {
                // first two words of the operator name
                operatorWords = String.join(" ", CollectionsKt.take(StringsKt.split(operator, new char[]{' '}, false, 0), 2));
                if (operatorWords == null) {
                    operatorWords = "";
                }
            } else {
                operatorWords = "";
            }
            buttonText = context.getString(2131886732, operatorWords);
        } else {
            buttonText = context.getString(2131886731);
        }
        this.chargingAppButton.setText(buttonText);
        // Reserving is offered only for a station with dynamic data, no free points and fresh
        // data.
        this.reserveButton.setVisibility(station.hasDynamic && freePoints == 0 && !isStale ? View.VISIBLE : View.GONE);
        // Only a hidden sheet is raised; an expanded or collapsed sheet keeps its current state.
        if (this.behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            this.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        CharSequence statusShown = this.statusView.getText();
        CharSequence infoShown = this.infoView.getText();
        CharSequence extraShown = this.extraView.getText();
        // The description for accessibility services is built from the texts just shown, so it
        // matches what is on screen.
        this.sheetView.setContentDescription(name + ". " + statusShown + ". " + infoShown + ". " + extraShown);
        // A new station clears the hint and starts the info text load, but only when it has
        // dynamic data; reselecting the same station does neither.
        if (!sameStation) {
            this.hintView.setVisibility(View.GONE);
            if (station.hasDynamic) {
                LoadInfoTextKt.launchLoadInfoText(this, station);
            }
        }
    }
}
