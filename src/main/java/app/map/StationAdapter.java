package app.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.maps.AppState;
import app.station.Price;
import app.station.Station;
import app.station.StationRepository;
import app.format.StationFormatter;
import gr.evveren.fortisi.R;
import pricing.PriceFormat;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * The list lives in the ListAdapter's differ, and both the item count and getItem read from it. The
 * four handlers are the targets reached through ItemClickListener.
 */
public final class StationAdapter extends ListAdapter<Station, StationViewHolder> {
    /**
     * Rows are the same station when their ids match, and unchanged when the stations are equal.
     */
    public static final DiffUtil.ItemCallback<Station> DIFF = new DiffUtil.ItemCallback<Station>() {
        @Override
        public boolean areItemsTheSame(Station oldStation, Station newStation) {
            return oldStation.id.equals(newStation.id);
        }

        @Override
        public boolean areContentsTheSame(Station oldItem, Station newItem) {
            return oldItem.equals(newItem);
        }
    };
    public final StationActionHandler primaryListener;
    public final StationActionHandler mapListener;
    public final StationActionHandler favoriteListener;
    public final StationActionHandler reportListener;

    public StationAdapter(StationActionHandler primaryListener, StationActionHandler mapListener, StationActionHandler favoriteListener, StationActionHandler reportListener) {
        super(DIFF);
        this.primaryListener = primaryListener;
        this.mapListener = mapListener;
        this.favoriteListener = favoriteListener;
        this.reportListener = reportListener;
    }

    @Override
    public final void onBindViewHolder(StationViewHolder holder, int position) {
        StationViewHolder h = holder;
        // Address and city are joined with the ", " separator after blank parts are dropped. If
        // the joined text is itself blank, address_unknown is shown instead.
        String[] addressParts = new String[2];
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        Station station = (Station) item;
        Context context = h.itemView.getContext();
        StationRepository repository = AppState.repository();
        boolean blind = repository.isStale();
        h.titleText.setText(station.name);
        addressParts[0] = station.address;
        addressParts[1] = station.city;
        List parts = ArraysKt.filterNotNull(addressParts);
        ArrayList nonBlankParts = new ArrayList<>();
        for (Object part : parts) {
            if (!StringsKt.isBlank((String) part)) {
                nonBlankParts.add(part);
            }
        }
        String addressText = TextUtils.join(", ", nonBlankParts);
        if (StringsKt.isBlank(addressText)) {
            String string = context.getString(R.string.address_unknown);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            addressText = string;
        }
        h.addressText.setText(addressText);

        StationRepository repository2 = AppState.repository();
        Double it = repository2.priceFor(station);
        // With no price the view is hidden. Otherwise the same formatted value is used for both
        // the text and the spoken label.
        if (it != null) {
            Double price = it;
            h.priceText.setText(PriceFormat.format(price.doubleValue()));
            h.priceText.setContentDescription(context.getString(R.string.station_price_label_format, new Object[]{PriceFormat.format(price.doubleValue())}));
            h.priceText.setVisibility(View.VISIBLE);
        } else {
            h.priceText.setVisibility(View.GONE);
        }
        // dc takes precedence over ac, and a station with neither gets the generic pin icon. The
        // label is "DC + AC" only when both flags are set.
        Object icon = station.dc ? Integer.valueOf(R.drawable.ic_dc_bolt_24) : station.ac ? Integer.valueOf(R.drawable.ic_ac_bolt_24) : Integer.valueOf(R.drawable.ic_station_pin_24);
        h.container.setBackgroundResource(((Number) icon).intValue());
        if (station.dc || station.ac) {
            h.primaryText.setVisibility(View.VISIBLE);
            h.primaryText.setText(station.dc && station.ac ? "DC + AC" : station.dc ? "DC" : "AC");
        } else {
            h.primaryText.setVisibility(View.GONE);
        }
        Intrinsics.checkNotNull(context);
        String secondarySummary = StationFormatter.powerSummary(context, station);
        if (StringsKt.isBlank(secondarySummary)) {
            h.secondaryText.setVisibility(View.GONE);
        } else {
            h.secondaryText.setVisibility(View.VISIBLE);
            h.secondaryText.setText(secondarySummary);
        }
        String n;
        String string2;
        // Holds up to two entries: the standards label, then the operator. Each is kept only if it
        // is not blank, and they are joined with " · ". An empty list hides the view.
        ArrayList tags = new ArrayList();
        String standards = StationFormatter.connectorNames(station.standards);
        if (!StringsKt.isBlank(standards)) {
            n = standards;
        } else {
            n = null;
        }
        if (n != null) {
            tags.add(n);
        }
        String operator = station.operator;
        if (operator != null) {
            if (!StringsKt.isBlank(operator)) {
                string2 = operator;
            } else {
                string2 = null;
            }
            if (string2 != null) {
                tags.add(string2);
            }
        }
        if (tags.isEmpty()) {
            h.tagsText.setVisibility(View.GONE);
        } else {
            h.tagsText.setVisibility(View.VISIBLE);
            h.tagsText.setText(TextUtils.join(" · ", tags));
        }
        // One color drives the bar, the status text and its chip tint, so all three stay matched.
        // The blind flag is passed to every status formatter.
        int color = StationFormatter.statusColor(context, station, blind);
        h.colorBar.setBackgroundTintList(ColorStateList.valueOf(color));

        h.statusText.setText(StationFormatter.statusText(context, station, blind));
        h.statusText.setTextColor(color);
        h.statusText.setBackgroundTintList(StationFormatter.statusTint(color));
        Price it2 = station.price;
        // The price summary is hidden both when there is no price and in blind mode.
        if (it2 == null || blind) {
            h.extraText.setVisibility(View.GONE);
        } else {
            h.extraText.setVisibility(View.VISIBLE);
            h.extraText.setText(StationFormatter.priceSummary(context, station));
        }
        StationRepository repository3 = AppState.repository();
        String id = station.id;
        // The icon and the content description both follow whether the station id is in the
        // favorites.
        boolean favorite = repository3.getFavorites().contains(id);
        h.favoriteButton.setImageResource(favorite ? 2131230956 : 2131230957);

        StationRepository repository4 = AppState.repository();
        boolean contains12 = repository4.getFavorites().contains(id);
        h.favoriteButton.setContentDescription(context.getString(contains12 ? 2131886311 : 2131886309));

        String string3 = context.getString(R.string.station_share_cd);
        h.shareButton.setContentDescription(string3);
    }

    @Override
    public final StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still needed for layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_station, parent, false);
        Intrinsics.checkNotNull(inflate);
        return new StationViewHolder(this, inflate);
    }

    @Override
    public final Station getItem(int position) {
        // There is no bounds check, so position must stay below getItemCount().
        return super.getItem(position);
    }
}
