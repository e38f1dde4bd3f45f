/*
 * Fills the route screen's battery slider, label, car status line and consumption switch from the
 * car's charge summary. A cached summary is reused while fresh; otherwise one is fetched on the IO
 * dispatcher with the saved code.
 */
package app.map

import android.content.Context
import androidx.core.view.isVisible
import app.charge.ChargeCache
import app.charge.FetchChargeSummary
import app.maps.AppState
import gr.evveren.fortisi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CarStatusLoader(private val fragment: RouteFragment) {
    suspend fun load() {
        // A missing or blank code, a null result or any thrown exception returns here, leaving
        // every view as it was.
        val state = runCatching {
            val context = fragment.requireContext()
            val prefs = context.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE)
            val code = prefs.getString("code", null)?.takeUnless { it.isBlank() }
            code?.let { carCode ->
                // Reuse the cached car state while it is less than 50 seconds old
                ChargeCache.cached?.takeIf { cached ->
                    System.currentTimeMillis() - cached.fetchedAt < 50_000L
                } ?: withContext(Dispatchers.IO, FetchChargeSummary(carCode))
            }
        }.getOrNull() ?: return
        // Rounded, then clamped, so a soc of 0.3 becomes 1 and 57.5 becomes 58.
        val batterySoc = Math.round(state.soc).toFloat().coerceIn(1f, 100f)
        fragment.socSlider.value = batterySoc
        // The slider is hidden, but RangeEstimateLoader still reads this value as the request's
        // SoC.
        fragment.socSlider.isVisible = false
        fragment.socLabel.text = fragment.getString(R.string.home_battery_label, batterySoc.toInt())
        val vehicle = AppState.vehicleProfile(fragment.requireContext())
        // Without a vehicle profile 60 kWh is assumed; for example 60 kWh at soc 50 with a 200 km
        // range gives 30 / 200 × 100 = 15 per 100 km, which is kept because it lies in 8..35.
        val batteryKwh = vehicle?.batteryKwh ?: 60.0
        // Consumption per 100 km derived from the energy left and the reported range, kept only if plausible
        fragment.carConsumption = state.rangeKm?.takeIf { it >= 20 && state.soc >= 1.0 }?.let {
            (batteryKwh * state.soc / 100.0 / it * 100.0).takeIf { value -> value in 8.0..35.0 }
        }
        val consumption = AppState.vehicleProfile(fragment.requireContext())?.consumption ?: 18.0
        fragment.carLine.isVisible = true
        fragment.carLine.text = fragment.getString(R.string.home_car_status, state.soc.toInt(), state.rangeKm?.let { "$it km" } ?: "—") +
            "\n" + (fragment.carConsumption?.let {
                fragment.getString(R.string.home_calc_consumption, fragment.formatOneDecimal(it)) + " · "
            }.orEmpty()) +
            fragment.getString(R.string.home_settings_consumption, fragment.formatOneDecimal(consumption))
        // RangeEstimateLoader uses the computed value only when this switch is checked.
        fragment.carConsumptionSwitch.isVisible = fragment.carConsumption != null
    }

}
