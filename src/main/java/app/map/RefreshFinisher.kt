package app.map

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

// Finishes the swipe refresh: refreshes the station data and stops the spinner.
private suspend fun refreshFinisher(fragment: StationListFragment, layout: SwipeRefreshLayout) {
    StationListFragment.getRepository(fragment).refresh(true)
    // The spinner stops only after the refresh call returns.
    layout.setRefreshing(false)
}
