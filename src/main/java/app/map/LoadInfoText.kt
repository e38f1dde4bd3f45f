/*
 * Fetches occupancy for a station and shows it, formatted, in the sheet's hint view.
 * launchLoadInfoText runs it in the fragment's view lifecycle scope.
 */
package app.map

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.charge.ChargingApiClient
import app.format.StationFormatter
import app.station.Station
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private suspend fun PlaceSheet.loadInfoText(station: Station) {
    // A failed or null fetch returns and leaves the hint as it was.
    val occ = runCatching { ChargingApiClient.getOccupancy(station.id) }.getOrNull() ?: return
    if (selected?.id != station.id) return // user moved on while loading
    // A null from the formatter also leaves the hint unchanged.
    val text = StationFormatter.formatOccupancy(owner.requireContext(), occ) ?: return
    hintView.text = text
    // The view is made visible only after its text is set.
    hintView.visibility = View.VISIBLE
}

/** Launches [loadInfoText] in the sheet's fragment view scope (PlaceSheet.showPlace). */
fun launchLoadInfoText(sheet: PlaceSheet, station: Station): Job =
    sheet.owner.viewLifecycleOwner.lifecycleScope.launch { sheet.loadInfoText(station) }
