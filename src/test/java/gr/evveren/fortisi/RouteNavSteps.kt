package gr.evveren.fortisi

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the route planner and navigation tests share. */
internal object RouteNavSteps {
    val app get() = RuntimeEnvironment.getApplication()
    val locations get() = app.getSystemService(LocationManager::class.java) as LocationManager

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (work on Dispatchers.IO finishes meanwhile). */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue("waited for $what", done())
    }

    fun storeVehicle(batteryKwh: Float, consumption: Float) {
        app.getSharedPreferences("fortisi_vehicle", 0).edit().putString("model", "Ioniq 6")
            .putFloat("battery_kwh", batteryKwh).putFloat("consumption", consumption).putFloat("max_dc_kw", 150f).commit()
    }

    /** Location permission and a fresh last fix, as the device has them. */
    fun locatedAt(lat: Double, lon: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon))
    }

    fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 10f; speed = 25f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** A GPS fix reaching the app's location listeners, two seconds after the previous one. */
    fun drive(lat: Double, lon: Double) {
        shadowOf(locations).simulateLocation(fix(lat, lon))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    fun View.withText(text: String): View = views(this).first { it is TextView && it.text.toString() == text }
}
