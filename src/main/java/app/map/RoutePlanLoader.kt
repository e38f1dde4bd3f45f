package app.map

import android.location.Location
import android.widget.Toast
import app.charge.ChargingApiClient
import app.charge.RouteOptions
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.NavigationActivity

private suspend fun NavigationActivity.loadRoutePlan(location: Location, radiusKm: Int, cueStationIds: ArrayList<String>) {
    try {
        val updated = request.copy(from = Pair(location.latitude, location.longitude), socPercent = radiusKm, options = RouteOptions.withoutAlternatives(request.options), via = cueStationIds)
        val plan = ChargingApiClient.getRoutes(updated).first()
        // Request is only replaced after the route call succeeds; a failure keeps the previous
        // one.
        request = updated
        reroutePending = false
        applyPlan(plan, true)
    } catch (error: Exception) {
        // On failure the generic message is used when the error has none.
        reroutePending = false
        lastLocationTime = System.currentTimeMillis()
        Toast.makeText(this, error.message ?: getString(R.string.nav_route_failed), Toast.LENGTH_SHORT).show()
    }
}
