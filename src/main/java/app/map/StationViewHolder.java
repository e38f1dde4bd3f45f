/*
 * Looks up every view of one station row once, when the holder is created, so StationAdapter can
 * bind text, visibility and tint without searching the layout again. Each clickable view gets its
 * own ItemClickListener that knows this holder and the adapter, and the kind it is given picks
 * which adapter handler gets the row's station. The whole row and the report button open the
 * details, the map button leads to navigation, and the favorite and share buttons reach their own
 * handlers.
 */
package app.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gr.evveren.fortisi.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * ViewHolder for station list items.
 * Provides references to the views within the station list item layout and sets up click listeners.
 */
public final class StationViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter sets this container's background to the DC, AC or plain pin drawable.
     */
    public final FrameLayout container;
    public final TextView primaryText;
    public final TextView secondaryText;
    /**
     * The adapter tints this bar with the same status color it uses for the status text.
     */
    public final View colorBar;
    public final TextView titleText;
    public final TextView addressText;
    public final TextView priceText;
    public final TextView tagsText;
    public final TextView statusText;
    public final TextView extraText;
    public final ImageButton favoriteButton;
    public final ImageButton shareButton;

    /**
     * The adapter is kept only inside the listeners, which read its items and handlers when a view
     * is clicked.
     */
    public StationViewHolder(StationAdapter adapter, View itemView) {
        super(itemView);

        // Find the views in the item layout
        View v1 = itemView.findViewById(R.id.icon_container);
        // Each lookup fails with a NullPointerException while the holder is created if the layout
        // lacks the id, so a missing view shows up here rather than during binding.
        Intrinsics.checkNotNullExpressionValue(v1, "findViewById(...)");
        container = (FrameLayout) v1;
        View v3 = itemView.findViewById(R.id.station_primary_text);
        Intrinsics.checkNotNullExpressionValue(v3, "findViewById(...)");
        primaryText = (TextView) v3;
        View v4 = itemView.findViewById(R.id.station_secondary_text);
        Intrinsics.checkNotNullExpressionValue(v4, "findViewById(...)");
        secondaryText = (TextView) v4;
        View v5 = itemView.findViewById(R.id.color_bar);
        Intrinsics.checkNotNullExpressionValue(v5, "findViewById(...)");
        colorBar = v5;
        View v6 = itemView.findViewById(R.id.station_title);
        Intrinsics.checkNotNullExpressionValue(v6, "findViewById(...)");
        titleText = (TextView) v6;
        View v7 = itemView.findViewById(R.id.station_address);
        Intrinsics.checkNotNullExpressionValue(v7, "findViewById(...)");
        addressText = (TextView) v7;
        View v8 = itemView.findViewById(R.id.station_price);
        Intrinsics.checkNotNullExpressionValue(v8, "findViewById(...)");
        priceText = (TextView) v8;
        View v9 = itemView.findViewById(R.id.station_tags);
        Intrinsics.checkNotNullExpressionValue(v9, "findViewById(...)");
        tagsText = (TextView) v9;
        View v10 = itemView.findViewById(R.id.station_status_chip);
        Intrinsics.checkNotNullExpressionValue(v10, "findViewById(...)");
        statusText = (TextView) v10;
        View v11 = itemView.findViewById(R.id.station_status_extra);
        Intrinsics.checkNotNullExpressionValue(v11, "findViewById(...)");
        extraText = (TextView) v11;
        View v12 = itemView.findViewById(R.id.btn_report);
        Intrinsics.checkNotNullExpressionValue(v12, "findViewById(...)");
        // The report and map buttons stay in locals because binding never changes them. Favorite
        // and share are fields because the adapter sets their icon and descriptions on each bind.
        View reportBtn = (TextView) v12;
        View v13 = itemView.findViewById(R.id.btn_map);
        Intrinsics.checkNotNullExpressionValue(v13, "findViewById(...)");
        View mapBtn = (ImageButton) v13;
        View v14 = itemView.findViewById(R.id.btn_favorite_action);
        Intrinsics.checkNotNullExpressionValue(v14, "findViewById(...)");
        favoriteButton = (ImageButton) v14;
        View v15 = itemView.findViewById(R.id.btn_share);
        Intrinsics.checkNotNullExpressionValue(v15, "findViewById(...)");
        shareButton = (ImageButton) v15;

        // Assign click listeners to the interactive views
        itemView.setOnClickListener(new ItemClickListener(this, adapter, 0));
        // Kind 1 leads to the same details handler as the row click with kind 0.
        reportBtn.setOnClickListener(new ItemClickListener(this, adapter, 1));
        // Kind 4 falls to the default branch of ItemClickListener, which calls navigateListener.
        mapBtn.setOnClickListener(new ItemClickListener(this, adapter, 4));
        favoriteButton.setOnClickListener(new ItemClickListener(this, adapter, 3));
        shareButton.setOnClickListener(new ItemClickListener(this, adapter, 2));
    }
}
