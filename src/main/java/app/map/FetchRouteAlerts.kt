/*
 * Fetches a route's alerts in up to three tries. The first non-null result is stored on the
 * activity's hazards, and the hazard markers are redrawn.
 */
package app.map

import gr.evveren.fortisi.ui.NavigationActivity
import app.charge.ChargingApiClient
import kotlinx.coroutines.delay

internal suspend fun fetchRouteAlertsWithRetry(activity: NavigationActivity, routeId: String) {
    for (attempt in 0 until 3) {
        // A thrown error becomes null and counts as a failed try.
        val result = runCatching { ChargingApiClient.getRouteAlerts(routeId) }.getOrNull()
        if (result != null) {
            activity.hazards = result
            activity.updateHazardMarkers()
            return // success — done
        }
        // After three failures, hazards are left untouched, and 120 s of waiting has passed in
        // total.
        delay(20_000L * (attempt + 1)) // 20s, then 40s, then 60s
    }
}
