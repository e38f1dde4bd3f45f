package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.maps.AppState;
import app.station.Listener;
import app.station.StationRepository;

import gr.evveren.fortisi.FortisiApp;

/**
 * Station list screen. It listens to the repository and redraws on each update.
 */
public final class StationListFragment extends m0.s_2 implements Listener {

    /**
     * Kinds 0 to 3 of StationActionHandler: open details, toggle favorite, share, navigate.
     */
    public final StationAdapter adapter = new StationAdapter(new StationActionHandler(this, 0), new StationActionHandler(this, 1), new StationActionHandler(this, 2), new StationActionHandler(this, 3));
    public SwipeRefreshLayout swipeRefresh;

    public LinearLayout emptyLayout;

    public TextView statusText;

    public TextView countText;

    public static final StationRepository getRepository(StationListFragment fragment) {
        fragment.getClass();
        StationRepository repository = FortisiApp.container;
        return AppState.getRepository();
    }

    @Override
    public final void H() {
        C = true;
        StationRepository repository = FortisiApp.container;
        AppState.getRepository().addListener(this);
    }

    /**
     * Undoes H: this fragment stops receiving repository updates.
     */
    @Override
    public final void I() {
        StationRepository repository = FortisiApp.container;
        AppState.getRepository().listeners.remove(this);
        C = true;
    }

    @Override
    public final void J(View view, Bundle savedInstanceState) {

        n2.g_2.e(view, "view");
        StationListFragment fragment = this;

        View findViewById = view.findViewById(2131296750); // R.id.rvStations
        RecyclerView rv = (RecyclerView) findViewById;
        fragment.O();
        rv.setLayoutManager(new LinearLayoutManager(1));
        rv.setAdapter(fragment.adapter);
        // The list's own size may change with its content.
        rv.setHasFixedSize(false);

        View findViewById2 = view.findViewById(2131296835); // R.id.swipeRefresh
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById2;
        refresh.setOnRefreshListener(new MarkerClickHandler(fragment, refresh));
        fragment.swipeRefresh = refresh;

        fragment.emptyLayout = (LinearLayout) view.findViewById(2131296509); // R.id.emptyLayout
        fragment.statusText = (TextView) view.findViewById(2131296510); // R.id.statusText
        fragment.countText = (TextView) view.findViewById(2131296598); // R.id.tvCount

        // The first fill happens once the views are bound.
        fragment.refreshList();
    }

    /**
     * Does nothing when no view exists. Otherwise the redraw is posted to the view's queue, so
     * calls from repository callbacks run later on the UI thread.
     */
    public final void refreshList() {
        View view = E;
        if (view == null) return;
        view.post(new C1.h(10, this));
    }

    @Override
    public final View z(LayoutInflater inflater, ViewGroup container) {
        n2.g_2.e(inflater, "inflater");
        View inflate = inflater.inflate(2131492917, container, false);
        n2.g_2.d(inflate, "inflate(...)");
        return inflate;
    }

    /**
     * Repository callback; it only schedules a redraw.
     */
    @Override
    public final void onUpdated() {
        refreshList();
    }
}
