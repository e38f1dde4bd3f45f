package app.map

import android.view.View
import android.widget.TextView
import app.charge.loadCarState
import app.charge.VehicleProfile
import app.station.Station
import estimate.PowerEstimator
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.StationDetailActivity

// Shows how many minutes charging the saved car from its current level up to 80 % would take at this station.
internal suspend fun stationCapacityUpdater(station: Station, vehicle: VehicleProfile, activity: StationDetailActivity) {
    // A failed load is treated like having no saved car, and nothing is shown.
    val carState = runCatching {
        loadCarState(activity, false)
    }.getOrNull()
    if (carState == null) {
        return
    }
    val soc = carState.soc
    // At or above 80 % there is nothing left to charge to the target.
    if (soc >= 80.0) {
        return
    }
    val powerKw = PowerEstimator.estimateCharge(station, vehicle).powerKw
    if (powerKw != null) {
        // Usable power is taken as 85 % of the estimated station power.
        val minutes = ((80 - soc) / 100.0 * vehicle.batteryKwh / (powerKw * 0.85) * 60).toInt()
        val capacityText = activity.findViewById<TextView>(R.id.detailCloudEstimate)
        if (capacityText != null) {
            val estimateText = activity.getString(R.string.capacity_from_current_estimate, soc.toInt(), minutes)
            capacityText.setText(estimateText)
            capacityText.setTextAppearance(R.style.TextAppearance_Fortiss_Attribution)
            capacityText.setVisibility(View.VISIBLE)
        }
    }
}
