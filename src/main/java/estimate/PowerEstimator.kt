package estimate

import app.charge.ChargeEstimate
import app.charge.VehicleProfile
import app.station.Station
import kotlin.math.roundToInt

/**
 * Offline charge estimate of a stored vehicle at a station, for the 20 % to 80 % charge the detail
 * screen names: the lower of the station's and the car's power for the station's current type,
 * and the cost from the station's first tariff (or its per-kWh price).
 */
object PowerEstimator {

    fun estimateCharge(station: Station, vehicle: VehicleProfile): ChargeEstimate {
        val stationKw = station.powerMaxKw ?: station.evses.mapNotNull { it.power }.maxOrNull()
        val carKw = if (station.dc) vehicle.maxDcKw ?: vehicle.maxAcKw else vehicle.maxAcKw
        val powerKw = listOfNotNull(stationKw, carKw).minOrNull()?.takeIf { it > 0 }
        val energyKwh = vehicle.batteryKwh * 0.6
        // Usable power is taken as 85 % of the estimated power, as in the live estimate.
        val minutes = powerKw?.let { (energyKwh / (it * 0.85) * 60).roundToInt() }
        val components = station.tariffs.firstOrNull { it.components.isNotEmpty() }?.components.orEmpty()
        fun price(type: String): Double? = components.firstOrNull { it.type == type }?.price
        val energyPrice = price("ENERGY") ?: station.price?.takeIf { it.hasKwhPrice() }?.min
        // A TIME component is a price per hour.
        val timeCost = price("TIME")?.let { perHour -> minutes?.let { perHour * it / 60.0 } }
        return ChargeEstimate(powerKw, energyKwh, minutes, energyPrice, energyPrice?.let { it * energyKwh }, timeCost, price("FLAT"))
    }
}
