/*
 * Forwards a click on a station row, or on one of its buttons, to one of the adapter's four
 * StationActionHandler fields, passing the station at the holder's current position.
 * StationViewHolder creates one instance per clickable view with a fixed kind. The position is
 * read at click time rather than stored, so a row that has moved still acts on its own station. A
 * holder with no position, such as one whose row is being removed, ignores the click.
 */
package app.map;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.station.Station;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for position-based adapter actions.
 * Validates the position before delegating to the handler involved.
 */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * kind selects the handler. 0 and 1 go to detailsListener, 2 to shareListener, 3 to
     * favoriteListener, and anything else to navigateListener.
     */
    public final int kind;
    /**
     * Supplies the row's position at click time.
     */
    public final StationViewHolder holder;
    /**
     * Supplies both the items and the handlers, which are read at click time.
     */
    public final StationAdapter adapter;

    public ItemClickListener(StationViewHolder holder, StationAdapter adapter, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // getBindingAdapterPosition gives the row's position in the adapter that bound
                // this holder, or NO_POSITION when it has none.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    StationActionHandler handler = adapter.detailsListener;
                    Station station = (Station) adapter.getItem(position);
                    // checkNotNullExpressionValue throws a NullPointerException if getItem
                    // returned null, before any handler is called.
                    Intrinsics.checkNotNullExpressionValue(station, "access$getItem(...)");
                    handler.invoke(station);
                    break;
                }
                break;
            // Same path as kind 0: both kinds call detailsListener with the item at the holder's
            // position.
            case 1:
                int pos1 = holder.getBindingAdapterPosition();
                if (pos1 != RecyclerView.NO_POSITION) {
                    StationActionHandler handler1 = adapter.detailsListener;
                    Station station1 = (Station) adapter.getItem(pos1);
                    Intrinsics.checkNotNullExpressionValue(station1, "access$getItem(...)");
                    handler1.invoke(station1);
                    break;
                }
                break;
            case 2:
                // Kind 2 sends the row's station to shareListener.
                int pos2 = holder.getBindingAdapterPosition();
                if (pos2 != RecyclerView.NO_POSITION) {
                    StationActionHandler handler2 = adapter.shareListener;
                    Station station2 = (Station) adapter.getItem(pos2);
                    Intrinsics.checkNotNullExpressionValue(station2, "access$getItem(...)");
                    handler2.invoke(station2);
                    break;
                }
                break;
            case 3:
                // Kind 3 sends the row's station to favoriteListener.
                int pos3 = holder.getBindingAdapterPosition();
                if (pos3 != RecyclerView.NO_POSITION) {
                    StationActionHandler handler3 = adapter.favoriteListener;
                    Station station3 = (Station) adapter.getItem(pos3);
                    Intrinsics.checkNotNullExpressionValue(station3, "access$getItem(...)");
                    handler3.invoke(station3);
                    break;
                }
                break;
            default:
                // Every kind other than 0 to 3 ends here. StationViewHolder uses 4 for its map
                // button, which sends the station to navigateListener.
                int pos4 = holder.getBindingAdapterPosition();
                if (pos4 != RecyclerView.NO_POSITION) {
                    StationActionHandler handler4 = adapter.navigateListener;
                    Station station4 = (Station) adapter.getItem(pos4);
                    Intrinsics.checkNotNullExpressionValue(station4, "access$getItem(...)");
                    handler4.invoke(station4);
                    break;
                }
                break;
        }
    }

}
