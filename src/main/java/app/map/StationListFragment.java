/*
 * Shows the repository's stations in a scrolling list with pull-to-refresh and reloads whenever
 * the repository reports a change. The fragment is registered as a listener only between onStart
 * and onStop. Each reload, whether from view creation or from onUpdated, is posted to the view and
 * handed to launchReloadList. Row actions go through four StationActionHandler instances, one per
 * kind.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.maps.AppState;
import app.station.Listener;
import app.station.StationRepository;

import kotlin.jvm.internal.Intrinsics;

public final class StationListFragment extends Fragment implements Listener {

    /**
     * Built with the fragment rather than with its view, so the same adapter survives view
     * recreation and is reattached in onViewCreated.
     */
    public final StationAdapter adapter = new StationAdapter(new StationActionHandler(this, 0), new StationActionHandler(this, 1), new StationActionHandler(this, 2), new StationActionHandler(this, 3));
    public SwipeRefreshLayout swipeRefresh;

    /**
     * These views are assigned in onViewCreated and stay null until then.
     */
    public LinearLayout emptyLayout;

    public TextView statusText;

    public TextView countText;

    public static final StationRepository getRepository(StationListFragment fragment) {
        fragment.getClass();
        return AppState.repository();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Updates that arrive while the fragment is stopped are missed; the refreshList call in
        // onViewCreated covers the first load.
        AppState.repository().addListener(this);
    }

    /**
     * Undoes onStart: this fragment stops receiving repository updates.
     */
    @Override
    public final void onStop() {
        AppState.repository().listeners.remove(this);
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(view, "view");
        StationListFragment fragment = this;

        View findViewById = view.findViewById(2131296750); // R.id.rvStations
        RecyclerView rv = (RecyclerView) findViewById;
        rv.setLayoutManager(new LinearLayoutManager(fragment.requireContext()));
        rv.setAdapter(fragment.adapter);
        rv.setHasFixedSize(false);

        View findViewById2 = view.findViewById(2131296835); // R.id.swipeRefresh
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById2;
        // A pull hands this fragment and the layout to launchRefreshFinisher.
        refresh.setOnRefreshListener(() -> RefreshFinisherKt.launchRefreshFinisher(fragment, refresh));
        fragment.swipeRefresh = refresh;

        fragment.emptyLayout = (LinearLayout) view.findViewById(2131296509); // R.id.emptyLayout
        fragment.statusText = (TextView) view.findViewById(2131296510); // R.id.statusText
        fragment.countText = (TextView) view.findViewById(2131296598); // R.id.tvCount

        fragment.refreshList();
    }

    public final void refreshList() {
        View view = getView();
        // Without a view, either before onViewCreated or after the view is destroyed, the reload
        // is skipped.
        if (view == null) return;
        // Posting runs the reload later on the UI thread, after the work already queued on the
        // view.
        view.post(() -> RefreshListUiKt.launchReloadList(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(2131492917, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    @Override
    public final void onUpdated() {
        refreshList();
    }
}
