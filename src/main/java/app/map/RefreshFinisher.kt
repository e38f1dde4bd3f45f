package app.map

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Finishes the swipe refresh: refreshes the station data and stops the spinner.
private suspend fun refreshFinisher(fragment: StationListFragment, layout: SwipeRefreshLayout) {
    StationListFragment.getRepository(fragment).refresh(true)
    // The spinner stops only after the refresh call returns.
    layout.setRefreshing(false)
}

/** The list's pull-to-refresh listener: runs [refreshFinisher] on the fragment's scope. */
fun launchRefreshFinisher(fragment: StationListFragment, layout: SwipeRefreshLayout): Job =
    fragment.lifecycleScope.launch { refreshFinisher(fragment, layout) }
