package app.map

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.charge.ChargingApiClient
import app.charge.RouteOptions
import app.charge.RoutePlan
import app.charge.RouteRequest
import app.map.RouteFragment.Companion.openNavigation
import gr.evveren.fortisi.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Re-plans through the stops of a chosen plan and opens navigation on the first returned route.
 */
class RouteEstimateUpdater(
    private val plan: RoutePlan,
    private val baseRequest: RouteRequest,
    private val appContext: Context,
    private val fragment: RouteFragment
) {
    suspend fun update() {
        try {
            // Alternatives are dropped because only the first returned route is used.
            val options = RouteOptions.withoutAlternatives(baseRequest.options)
            // Mask 9 keeps the original start and SoC.
            val updatedRequest = RouteRequest.copyWith(baseRequest, baseRequest.from, baseRequest.socPercent, options, ArrayList(plan.stops.map { stop ->
                Pair(stop.lat, stop.lon)
            }), 9)
            val updatedRoutes = ChargingApiClient.getRoutes(updatedRequest)
            fragment.openNavigation(
                appContext,
                updatedRoutes.first(),
                updatedRequest
            )
        } catch (e: Exception) {
            // A closed screen cancels the update: that ends it quietly instead of as an error.
            if (e is CancellationException) throw e
            Toast.makeText(appContext, e.message ?: fragment.getString(R.string.route_error), Toast.LENGTH_LONG).show()
        }
    }

    /** Java callers start the update on the fragment's view lifecycle scope. */
    fun launch(): Job = fragment.viewLifecycleOwner.lifecycleScope.launch { update() }
}
