/*
 * Polls once a minute for a charge summary of the car code saved in preferences and folds each
 * reading into the navigation activity's charge state. While not charging, the reported charge
 * drop since the last reading is compared with a route-based estimate to adjust consumptionFactor.
 * Charging readings clear that baseline.
 */
package app.map

import android.content.Context
import app.charge.fetchChargeSummary
import gr.evveren.fortisi.ui.NavigationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun NavigationActivity.pollCarStatus() {
    // A missing Job yields null, and null != false is true, so the loop also runs without a Job.
    while (currentCoroutineContext()[Job]?.isActive != false) {
        val state = runCatching {
            val code = getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).getString("code", null)?.takeIf { it.isNotBlank() }
            // A blank or missing code, or any thrown error, leaves state null, and that round
            // changes nothing.
            if (code == null) null else withContext(Dispatchers.IO) { fetchChargeSummary(code) }
        }.getOrNull()
        if (state != null && !state.charging) {
            val previousSoc = pendingSoc
            val newSoc = state.soc
            if (previousSoc != null && plan.energy.isNotEmpty()) {
                val usedKm = interpolateAlongRoute(progressKm) - interpolateAlongRoute(pendingSocKm)
                // If usedKm is 6 and batteryKwh is 60, this gives 10; a reported drop of 12 gives
                // a ratio of 1.2, and a factor of 1.0 becomes 1.08.
                val calculatedDelta = usedKm / request.batteryKwh * 100.0
                val reportedDelta = previousSoc - newSoc
                if (calculatedDelta > 2.0 && reportedDelta > 0.0) {
                    // Blend the observed ratio into the running consumption factor
                    val ratio = (reportedDelta / calculatedDelta).coerceIn(0.7, 1.5)
                    consumptionFactor = (0.6 * consumptionFactor + 0.4 * ratio).coerceIn(0.7, 1.5)
                }
            }
            pendingSoc = newSoc
            pendingSocKm = progressKm
            soc = newSoc
            socKm = pendingSocKm
            isCharging = false
            updateNavigationUi()
        } else if (state != null) {
            // Clearing the baseline keeps a charge gain from being read as consumption on the next
            // reading.
            pendingSoc = null
            soc = state.soc
            socKm = progressKm
            isCharging = true
            updateNavigationUi()
        }
        delay(60_000L)
    }
}
