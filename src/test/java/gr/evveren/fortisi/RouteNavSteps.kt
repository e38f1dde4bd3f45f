package gr.evveren.fortisi

import android.Manifest
import android.location.LocationManager
import android.os.SystemClock
import app.map.Screens
import app.map.Screens.app
import org.robolectric.Shadows.shadowOf

/** Steps the route planner and navigation tests share. */
internal object RouteNavSteps {
    fun storeVehicle(batteryKwh: Float, consumption: Float) {
        app.getSharedPreferences("fortisi_vehicle", 0).edit().putString("model", "Ioniq 6")
            .putFloat("battery_kwh", batteryKwh).putFloat("consumption", consumption).putFloat("max_dc_kw", 150f).commit()
    }

    /** Location permission and a fresh last fix, as the device has them. */
    fun locatedAt(lat: Double, lon: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(Screens.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon))
    }

    /** A GPS fix of a car on the move. */
    fun fix(lat: Double, lon: Double) = Screens.fix(lat, lon, accuracy = 10f).apply {
        speed = 25f; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** A GPS fix reaching the app's location listeners, two seconds after the previous one. */
    fun drive(lat: Double, lon: Double) {
        shadowOf(Screens.locationManager).simulateLocation(fix(lat, lon))
        Screens.idle(2000)
    }
}
