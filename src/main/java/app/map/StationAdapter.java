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
    public final StationActionHandler detailsListener;
    public final StationActionHandler favoriteListener;
    public final StationActionHandler shareListener;
    public final StationActionHandler navigateListener;

    public StationAdapter(StationActionHandler detailsListener, StationActionHandler favoriteListener, StationActionHandler shareListener, StationActionHandler navigateListener) {
        super(DIFF);
        this.detailsListener = detailsListener;
        this.favoriteListener = favoriteListener;
        this.shareListener = shareListener;
        this.navigateListener = navigateListener;
    }

    @Override
    public final void onBindViewHolder(StationViewHolder holder, int position) {
        // Address and city are joined with the ", " separator after blank parts are dropped. If
        // the joined text is itself blank, address_unknown is shown instead.
        String[] addressParts = new String[2];
        Station station = getItem(position);
        Intrinsics.checkNotNullExpressionValue(station, "getItem(...)");
        Context context = holder.itemView.getContext();
        StationRepository repository = AppState.repository();
        boolean stale = repository.isStale();
        holder.titleText.setText(station.name);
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
            String unknownAddress = context.getString(R.string.address_unknown);
            Intrinsics.checkNotNullExpressionValue(unknownAddress, "getString(...)");
            addressText = unknownAddress;
        }
        holder.addressText.setText(addressText);

        StationRepository repository2 = AppState.repository();
        Double price = repository2.priceFor(station);
        // With no price the view is hidden. Otherwise the same formatted value is used for both
        // the text and the spoken label.
        if (price != null) {
            holder.priceText.setText(PriceFormat.format(price.doubleValue()));
            holder.priceText.setContentDescription(context.getString(R.string.station_price_label_format, new Object[]{PriceFormat.format(price.doubleValue())}));
            holder.priceText.setVisibility(View.VISIBLE);
        } else {
            holder.priceText.setVisibility(View.GONE);
        }
        // dc takes precedence over ac, and a station with neither gets the generic pin icon. The
        // label is "DC + AC" only when both flags are set.
        Object icon = station.dc ? Integer.valueOf(R.drawable.ic_dc_bolt_24) : station.ac ? Integer.valueOf(R.drawable.ic_ac_bolt_24) : Integer.valueOf(R.drawable.ic_station_pin_24);
        holder.container.setBackgroundResource(((Number) icon).intValue());
        if (station.dc || station.ac) {
            holder.primaryText.setVisibility(View.VISIBLE);
            holder.primaryText.setText(station.dc && station.ac ? "DC + AC" : station.dc ? "DC" : "AC");
        } else {
            holder.primaryText.setVisibility(View.GONE);
        }
        Intrinsics.checkNotNull(context);
        String secondarySummary = StationFormatter.powerSummary(context, station);
        if (StringsKt.isBlank(secondarySummary)) {
            holder.secondaryText.setVisibility(View.GONE);
        } else {
            holder.secondaryText.setVisibility(View.VISIBLE);
            holder.secondaryText.setText(secondarySummary);
        }
        String standardsTag;
        String operatorTag;
        // Holds up to two entries: the standards label, then the operator. Each is kept only if it
        // is not blank, and they are joined with " · ". An empty list hides the view.
        ArrayList tags = new ArrayList();
        String standards = StationFormatter.connectorNames(station.standards);
        if (!StringsKt.isBlank(standards)) {
            standardsTag = standards;
        } else {
            standardsTag = null;
        }
        if (standardsTag != null) {
            tags.add(standardsTag);
        }
        String operator = station.operator;
        if (operator != null) {
            if (!StringsKt.isBlank(operator)) {
                operatorTag = operator;
            } else {
                operatorTag = null;
            }
            if (operatorTag != null) {
                tags.add(operatorTag);
            }
        }
        if (tags.isEmpty()) {
            holder.tagsText.setVisibility(View.GONE);
        } else {
            holder.tagsText.setVisibility(View.VISIBLE);
            holder.tagsText.setText(TextUtils.join(" · ", tags));
        }
        // One color drives the bar, the status text and its chip tint, so all three stay matched.
        // The stale flag is passed to every status formatter.
        int color = StationFormatter.statusColor(context, station, stale);
        holder.colorBar.setBackgroundTintList(ColorStateList.valueOf(color));

        holder.statusText.setText(StationFormatter.statusText(context, station, stale));
        holder.statusText.setTextColor(color);
        holder.statusText.setBackgroundTintList(StationFormatter.statusTint(color));
        Price stationPrice = station.price;
        // The price summary is hidden both when there is no price and in stale mode.
        if (stationPrice == null || stale) {
            holder.extraText.setVisibility(View.GONE);
        } else {
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setText(StationFormatter.priceSummary(context, station));
        }
        StationRepository repository3 = AppState.repository();
        String id = station.id;
        // The icon and the content description both follow whether the station id is in the
        // favorites.
        boolean favorite = repository3.getFavorites().contains(id);
        holder.favoriteButton.setImageResource(favorite ? 2131230956 : 2131230957);

        StationRepository repository4 = AppState.repository();
        boolean contains12 = repository4.getFavorites().contains(id);
        holder.favoriteButton.setContentDescription(context.getString(contains12 ? 2131886311 : 2131886309));

        String shareDescription = context.getString(R.string.station_share_cd);
        holder.shareButton.setContentDescription(shareDescription);
    }

    @Override
    public final StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still needed for layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_station, parent, false);
        Intrinsics.checkNotNull(itemView);
        return new StationViewHolder(this, itemView);
    }

    @Override
    public final Station getItem(int position) {
        // There is no bounds check, so position must stay below getItemCount().
        return super.getItem(position);
    }
}
