package app.maps

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import app.charge.VehicleProfile
import app.map.showNtfyDialog
import app.map.showWatchDialog
import app.station.SortOrder
import app.station.Station
import app.station.StationRepository
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.color.MaterialColors

/**
 * The app-wide access point: the station repository, the stored vehicle, the last known location
 * and small theme/map helpers. Several names stand for one member, as the callers spell them.
 */
object AppState {
    /** The one StationRepository, created by FortisiApp.onCreate. */
    @JvmStatic fun repository(): StationRepository = StationRepository.instance

    @JvmStatic fun getRepository(): StationRepository = repository()

    @JvmStatic fun current(): StationRepository = repository()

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

    @JvmStatic fun currentVehicle(context: Context): VehicleProfile? = vehicleProfile(context)

    @JvmStatic fun loadVehicle(context: Context): VehicleProfile? = vehicleProfile(context)

    @JvmStatic fun getVehicleProfile(context: Context): VehicleProfile? = vehicleProfile(context)

    /** The device position (lat, lon): the repository's, else the last one saved as "lat,lon" in prefs "fortisi". */
    @JvmStatic fun lastLocation(context: Context): Pair<Double, Double>? {
        repository().location?.let { return it }
        val saved = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getString("last_location", null) ?: return null
        val parts = saved.split(',').mapNotNull { it.trim().toDoubleOrNull() }
        return if (parts.size == 2) Pair(parts[0], parts[1]) else null
    }

    @JvmStatic fun getLocation(context: Context): Pair<Double, Double>? = lastLocation(context)

    @JvmStatic fun currentCoordinate(context: Context): Pair<Double, Double>? = lastLocation(context)

    /** The colour of a theme attribute, or [defaultColor] when the theme does not set it. */
    @JvmStatic fun resolveColor(context: Context, attr: Int, defaultColor: Int): Int =
        MaterialColors.getColor(context, attr, defaultColor)

    @JvmStatic fun latLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom)

    @JvmStatic fun getSettings(): Settings = Settings

    /** The ntfy subscription dialog for the install's topic (app/map/AppDialogs.kt). */
    @JvmStatic fun showDialog(activity: Activity, topic: String, onSubscribed: () -> Unit) = showNtfyDialog(activity, topic, onSubscribed)

    /** "Notify me when a point is free" for the station (app/map/AppDialogs.kt). */
    @JvmStatic fun startStationAction(activity: Activity, station: Station, scope: LifecycleCoroutineScope) = showWatchDialog(activity, station, scope)

    /** Settings kept by the repository. */
    object Settings {
        val sortOrder: SortOrder get() = repository().loadSortOrder()
    }
}
