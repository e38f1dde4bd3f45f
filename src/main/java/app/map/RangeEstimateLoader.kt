package app.map

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.charge.ChargingApiClient
import app.charge.Place
import app.charge.RouteRequest
import app.maps.AppState
import com.google.android.material.chip.Chip
import com.google.android.material.color.MaterialColors
import gr.evveren.fortisi.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Builds a route request from the start point to destination and shows the resulting plans in the
 * fragment, or an error card if planning fails.
 */
class RangeEstimateLoader(
    private val fragment: RouteFragment,
    private val context: Context,
    private val destination: Place
) {
    suspend fun load() {
        // Start from the chosen place, else the device location, else the last stored location
        val start = fragment.fromPlace?.let {
            Pair(it.lat, it.lon)
        } ?: run {
            // Without location permission the permission request is launched and this load ends;
            // nothing here retries it afterwards.
            if (!UiHelper.hasLocationPermission(context)) {
                fragment.locationLauncher.launch(
                    arrayOf(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                    )
                )
                Toast.makeText(context, R.string.home_need_location_for_range, Toast.LENGTH_LONG).show()
                return
            }
            // The stored location is used only when the device has no last fix; with neither, the
            // load ends after a toast.
            UiHelper.findLastKnownLocation(context) ?: AppState.repository().location ?: run {
                Toast.makeText(context, R.string.home_no_fix, Toast.LENGTH_LONG).show()
                return
            }
        }
        val vehicle = AppState.vehicleProfile(context)
        // The checked chip's tag becomes the minimum station kW; no checked chip or a non-Int
        // tag gives 50.
        val minPowerKw = fragment.powerChips.findViewById<Chip>(fragment.powerChips.checkedChipId)?.tag as? Int ?: 50
        // The calculated consumption is used only while the switch is on; otherwise the profile
        // value, else 18.0.
        val estimateConsumption = fragment.carConsumption?.takeIf { fragment.carConsumptionSwitch.isChecked }
            ?: vehicle?.consumption ?: 18.0
        // Positional: from, to, battery kWh, SoC, consumption, car DC kW, minimum station kW,
        // mass kg, options, via, steps.
        val request = RouteRequest(
            start,
            Pair(destination.lat, destination.lon),
            vehicle?.batteryKwh ?: 60.0,
            fragment.socSlider.value.toInt(),
            estimateConsumption,
            vehicle?.maxDcKw ?: 100.0,
            minPowerKw,
            30.0 * 60.0,
            fragment.getAvoidOptions(),
            emptyList<Pair<Double, Double>>(),
            true
        )
        // Three skeleton rows replace the previous results while the request runs.
        fragment.resultsLayout.removeAllViews()
        fragment.resultsLayout.addView(UiHelper.createSkeletonList(context, 3).apply { setPadding(0, UiHelper.dp(context, 16), 0, 0) })
        try {
            val plans = ChargingApiClient.getRoutes(request)
            // State is assigned only after getRoutes succeeds, so a failure leaves the earlier
            // route fields as they were.
            fragment.routeRequest = request
            fragment.destination = destination
            fragment.routes = plans
            fragment.selectedIndex = 0
            fragment.renderResults()
        } catch (exception: Exception) {
            // A closed screen cancels the load: that ends it quietly, with no error card.
            if (exception is CancellationException) throw exception
            // The skeleton is cleared before the error card is added.
            fragment.resultsLayout.removeAllViews()
            fragment.resultsLayout.addView(
                UiHelper.wrapInCard(
                    context,
                    UiHelper.createTextView(context, exception.message ?: fragment.getString(R.string.route_error), R.attr.textAppearanceBodyMedium,
                        MaterialColors.getColor(context, R.attr.colorError, 0)).apply {
                        setPadding(UiHelper.dp(context, 16), UiHelper.dp(context, 14), UiHelper.dp(context, 16), UiHelper.dp(context, 14))
                    },
                    null
                ).apply {
                    (layoutParams as LinearLayout.LayoutParams).topMargin = UiHelper.dp(context, 16)
                }
            )
        }
    }

    /** Java callers start the load on the fragment's view lifecycle scope. */
    fun launch(): Job = fragment.viewLifecycleOwner.lifecycleScope.launch { load() }
}
