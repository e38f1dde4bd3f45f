package app.map

import android.content.Context
import android.widget.Toast
import app.charge.ChargingApiClient
import app.charge.RouteOptions
import app.charge.RoutePlan
import app.charge.RouteRequest
import gr.evveren.fortisi.R

/**
 * Re-plans through the stops of a chosen plan and opens navigation on the first returned route.
 */
class RouteEstimateUpdater(
    private val source: RoutePlan,
    private val baseEstimate: RouteRequest,
    private val appContext: Context,
    private val fragment: RouteFragment
) {
    suspend fun update() {
        try {
            // Alternatives are dropped because only the first returned route is used.
            val planned = RouteOptions.withoutAlternatives(baseEstimate.options)
            val updatedRequest = baseEstimate.copy(via = source.stops.map { stop ->
                Pair(stop.lat, stop.lon)
            }, options = planned)
            val updatedRoutes = ChargingApiClient.getRoutes(updatedRequest)
            RouteFragment.openNavigation(
                fragment,
                appContext,
                updatedRoutes.first(),
                updatedRequest
            )
        } catch (e: Exception) {
            Toast.makeText(appContext, e.message ?: fragment.getString(R.string.route_error), Toast.LENGTH_LONG).show()
        }
    }

}
