package app.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import animation.CallbackAdapter;
import app.maps.AppState;
import app.station.Price;
import app.station.Station;
import app.station.StationRepository;
import format.StationFormatter;
import gr.evveren.fortisi.R;
import pricing.PriceFormat;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The list lives in differ.f, and both the item count and getItem read from it. The four handlers
 * are the targets reached through ItemClickListener.
 */
public final class StationAdapter extends u0.I_2 {
    public final u0.d_2 differ;
    public final StationActionHandler primaryListener;
    public final StationActionHandler mapListener;
    public final StationActionHandler favoriteListener;
    public final StationActionHandler reportListener;

    public StationAdapter(StationActionHandler primaryListener, StationActionHandler mapListener, StationActionHandler favoriteListener, StationActionHandler reportListener) {
        u0.D_2 listListener = new u0.D_2(this);
        CallbackAdapter updateCallback = new CallbackAdapter(16, this);
        // One shared background executor for list diffing, created on first use
        synchronized (u0.b_2.a) {
            if (u0.b_2.b == null) {
                u0.b_2.b = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = u0.b_2.b;
        differ = new u0.d_2(updateCallback, new CallbackAdapter(17, executor));
        differ.d.add(listListener);
        this.primaryListener = primaryListener;
        this.mapListener = mapListener;
        this.favoriteListener = favoriteListener;
        this.reportListener = reportListener;
    }

    @Override
    public final int a() {
        // Reads the same list as getItem, so every position below this count is valid for it.
        return this.differ.f.size();
    }

    @Override
    public final void c(u0.h0_2 holder, int position) {
        StationViewHolder h = (StationViewHolder) holder;
        // Address and city are joined with the ", " separator after parts rejected by u2.l_2.S are
        // dropped. If the joined text is itself rejected by S, address_unknown is shown instead.
        String[] addressParts = new String[2];
        Object item = getItem(position);
        n2.g_2.d(item, "getItem(...)");
        Station station = (Station) item;
        Context context = h.a.getContext();
        StationRepository repository = AppState.repository();
        boolean blind = repository.isBlindMode();
        h.titleText.setText(station.name);
        addressParts[0] = station.address;
        addressParts[1] = station.city;
        ArrayList parts = c2.e_2.Q(addressParts);
        ArrayList nonBlankParts = new ArrayList<>();
        for (Object part : parts) {
            if (!u2.l_2.S((String) part)) {
                nonBlankParts.add(part);
            }
        }
        String addressText = c2.f_2.U(nonBlankParts, ", ", null, null, null, 62);
        if (u2.l_2.S(addressText)) {
            String string = context.getString(R.string.address_unknown);
            n2.g_2.d(string, "getString(...)");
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
        n2.g_2.b(context);
        String secondarySummary = StationFormatter.powerSummary(context, station);
        if (u2.l_2.S(secondarySummary)) {
            h.secondaryText.setVisibility(View.GONE);
        } else {
            h.secondaryText.setVisibility(View.VISIBLE);
            h.secondaryText.setText(secondarySummary);
        }
        String n;
        String string2;
        // Holds up to two entries: the standards label, then the operator. Each is kept only if S
        // does not reject it, and they are joined with " · ". An empty list hides the view.
        ArrayList tags = new ArrayList();
        String standards = StationFormatter.standardsLabel(station.standards);
        if (!u2.l_2.S(standards)) {
            n = standards;
        } else {
            n = null;
        }
        if (n != null) {
            tags.add(n);
        }
        String operator = station.operator;
        if (operator != null) {
            if (!u2.l_2.S(operator)) {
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
            h.tagsText.setText(c2.f_2.U(tags, " · ", null, null, null, 62));
        }
        // One color drives the bar, the status text and its chip tint, so all three stay matched.
        // The blind flag is passed to every status formatter.
        int color = StationFormatter.statusColor(context, station, blind);
        h.colorBar.setBackgroundTintList(ColorStateList.valueOf(color));

        h.statusText.setText(StationFormatter.statusLabel(context, station, blind));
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
    public final u0.h0_2 d(ViewGroup parent) {
        n2.g_2.e(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still needed for layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_station, parent, false);
        n2.g_2.b(inflate);
        return new StationViewHolder(this, inflate);
    }

    public final Object getItem(int position) {
        // There is no bounds check, so position must stay below a().
        return this.differ.f.get(position);
    }
}
