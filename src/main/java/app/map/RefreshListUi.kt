package app.map

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.station.searchStations
import gr.evveren.fortisi.R
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Rebuilds the station list: it searches the repository with the favorites flag and saved sort
 * order, submits the result, writes the count line, and sets the empty and status views. It then
 * stops the swipe spinner.
 */
private suspend fun StationListFragment.reloadList() {
    val repo = StationListFragment.getRepository(this).apply { ensureLoaded() }
    // Missing arguments or a missing key mean all stations.
    val favoritesOnly = arguments?.getBoolean("favorites_only") ?: false

    val list = repo.searchStations(
        favoritesOnly = favoritesOnly,
        sortOrder = repo.loadSortOrder(),
    )
    adapter.submitList(list)
    // Without a snapshot, the total falls back to the list size.
    val totalStations = repo.snapshot?.stationCount ?: list.size
    val shown = list.size
    // The Greek locale groups with periods, so 1234 prints as "1.234".
    val numberFormat = NumberFormat.getIntegerInstance(Locale("el", "GR"))
    // The note is appended to whichever count string is chosen below.
    val filterNote =
        if (repo.lastError != null) getString(R.string.list_count_filtered_note) else ""
    // All five must hold. For example, 120 shown of 120 with default filters, a blank query and no
    // location gives the "all" form.
    val noFilters = !favoritesOnly &&
        shown >= totalStations &&
        repo.loadFilters().isDefault() &&
        repo.searchQuery.isBlank() &&
        repo.location == null
    // The "all" plural uses the total as both quantity and argument. The other plural uses the
    // shown count for quantity and prints shown and total.
    countText?.text = if (noFilters) {
        resources.getQuantityString(R.plurals.list_count_all, totalStations, numberFormat.format(totalStations))
    } else {
        resources.getQuantityString(
            R.plurals.list_count,
            shown,
            numberFormat.format(shown),
            numberFormat.format(totalStations),
        )
    } + filterNote
    emptyLayout?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

    // The message is set on every reload, even when the list is not empty.
    val msg = when {
        favoritesOnly && repo.getFavorites().isEmpty() -> getString(R.string.list_empty_favorites)
        favoritesOnly -> getString(R.string.list_empty)
        else -> getString(R.string.list_not_cached)
    }
    statusText?.text = msg

    // Stops the refresh indicator only after the views are updated.
    swipeRefresh?.isRefreshing = false
}

/** Posted by [StationListFragment.refreshList]: runs [reloadList] on the fragment's numberFormat. */
fun StationListFragment.launchReloadList(): Job = lifecycleScope.launch { reloadList() }
