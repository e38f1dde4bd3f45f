package app.maps

import android.content.Context
import app.charge.VehicleProfile
import app.station.StationRepository

/**
 * The app-wide access point: the station repository, the stored vehicle and the last known
 * location.
 */
object AppState {
    /** The one StationRepository, created by FortisiApp.onCreate. */
    @JvmStatic fun repository(): StationRepository = StationRepository.instance

    /** The vehicle saved on the vehicle screen (prefs "fortisi_vehicle"), or null when none is saved. */
    @JvmStatic fun vehicleProfile(context: Context): VehicleProfile? {
        val prefs = context.getSharedPreferences("fortisi_vehicle", Context.MODE_PRIVATE)
        // The form saves floats: their decimal text gives back the value typed (60.4, not 60.400001525878906).
        fun number(key: String, default: Float) = prefs.getFloat(key, default).toString().toDouble()
        val battery = number("battery_kwh", 0f)
        if (battery <= 0.0) return null
        // A power saved as 0 means the car has no such charging.
        fun power(key: String) = number(key, 0f).takeIf { it > 0.0 }
        return VehicleProfile(prefs.getString("model", "") ?: "", battery, power("max_ac_kw"), power("max_dc_kw"),
            prefs.getString("connector", null), number("consumption", 18f))
    }

    /** The device position (lat, lon): the repository's, else the last one saved as "lat,lon" in prefs "fortisi". */
    @JvmStatic fun lastLocation(context: Context): Pair<Double, Double>? {
        repository().location?.let { return it }
        val saved = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getString("last_location", null) ?: return null
        val parts = saved.split(',').mapNotNull { it.trim().toDoubleOrNull() }
        return if (parts.size == 2) Pair(parts[0], parts[1]) else null
    }
}
