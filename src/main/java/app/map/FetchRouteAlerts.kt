package app.map

import gr.evveren.fortisi.ui.NavigationActivity
import app.charge.ChargingApiClient
import kotlinx.coroutines.delay

internal suspend fun fetchListWithRetry(context: NavigationActivity, query: String) {
    // At most three attempts. Both an exception and a null result count as a failure.
    for (attempt in 0 until 3) {
        val result = runCatching { ChargingApiClient.getRouteAlerts(query) }.getOrNull()
        if (result != null) {
            context.hazards = result
            context.updateHazardMarkers()
            return // success — done
        }
        delay(20_000L * (attempt + 1)) // 20s, then 40s, then 60s
    }
}
