/*
 * Replans the route from the current location, current charge and via points with alternatives
 * turned off, and applies the first plan returned. The failure path also clears reroutePending and
 * shows a toast.
 */
package app.map

import android.location.Location
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.charge.ChargingApiClient
import app.charge.RouteOptions
import app.charge.RouteRequest
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.NavigationActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun NavigationActivity.loadRoutePlan(location: Location, socPercent: Int, via: ArrayList<Pair<Double, Double>>) {
    try {
        val updated = RouteRequest.copyWith(request, Pair(location.latitude, location.longitude), socPercent, RouteOptions.withoutAlternatives(request.options), via, 0)
        // An empty result makes first() throw, which lands in the catch block.
        val plan = ChargingApiClient.getRoutes(updated).first()
        // request is replaced only after a plan arrives, so a failure keeps the previous request.
        request = updated
        reroutePending = false
        applyPlan(plan, true)
    } catch (error: Exception) {
        reroutePending = false
        // Only failures record this time; success does not touch it.
        lastRerouteMillis = System.currentTimeMillis()
        Toast.makeText(this, error.message ?: getString(R.string.nav_route_failed), Toast.LENGTH_SHORT).show()
    }
}

/** Java callers (the location listener) start a reroute on the activity's lifecycle scope. */
fun launchRoutePlan(activity: NavigationActivity, location: Location, socPercent: Int, via: ArrayList<Pair<Double, Double>>): Job =
    activity.lifecycleScope.launch { activity.loadRoutePlan(location, socPercent, via) }
