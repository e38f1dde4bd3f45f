package charge

import android.content.Context
import app.charge.ChargingApiClient
import app.charge.Place
import app.charge.RouteOptions
import app.charge.RoutePlan
import app.charge.RouteRequest
import app.map.UiHelper
import app.maps.AppState
import gr.evveren.fortisi.R

/** Builds the route planner's requests and plans them on the charging API. */
object RoutePlanner {
    /**
     * A request from [from] to [to], built as RangeEstimateLoader builds it: the start is the chosen
     * place, else the device's last fix, else the repository's location; the stored vehicle gives
     * battery, consumption and DC power (60 kWh, 18 kWh/100 km and 100 kW without one), unless the
     * linked car's derived [carConsumption] is given; 1800 kg, no via points, with steps. Without
     * any start the request fails with the no-fix message.
     */
    suspend fun request(context: Context, from: Place?, to: Place, soc: Int, minKw: Int, options: RouteOptions, carConsumption: Double?): RouteRequest {
        val start = from?.let { Pair(it.lat, it.lon) }
            ?: UiHelper.findLastKnownLocation(context)
            ?: AppState.repository().location
            ?: throw Exception(context.getString(R.string.home_no_fix))
        val vehicle = AppState.vehicleProfile(context)
        return RouteRequest(start, Pair(to.lat, to.lon), vehicle?.batteryKwh ?: 60.0, soc, carConsumption ?: vehicle?.consumption ?: 18.0,
            vehicle?.maxDcKw ?: 100.0, minKw, 1800.0, options, emptyList<Pair<Double, Double>>(), true)
    }

    /** Every route the API returns for the request; the first is the main one. */
    suspend fun plan(request: RouteRequest): List<RoutePlan> = ChargingApiClient.getRoutes(request)
}
