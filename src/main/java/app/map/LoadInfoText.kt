package app.map

import android.view.View
import app.charge.ChargingApiClient
import app.format.StationFormatter
import app.station.Station

private suspend fun MapSetup.loadInfoText(station: Station) {
    // A failed call or null occupancy leaves the hint view untouched.
    val occ = runCatching { ChargingApiClient.getOccupancy(station.id) }.getOrNull() ?: return
    if (selected?.id != station.id) return // user moved on while loading
    val text = StationFormatter.formatOccupancy(owner.requireContext(), occ) ?: return
    hintView.text = text
    hintView.visibility = View.VISIBLE
}
