package app.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import org.junit.Assert.assertTrue
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared steps of the map-tab tests: the app started as a user starts it, then the map tab. */
internal object MapTabSupport {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("fortisi", 0)

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until [done] holds (at most 10 s), then asserts it. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { idle(20); Thread.sleep(10) }
        assertTrue(what, done())
    }

    private var started: ActivityController<MainActivity>? = null

    /** Starts MainActivity on the dashboard and taps the map tab of the bottom bar. */
    fun openMapTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }.get()
        idle()
        activity.bottomNav.selectedItemId = R.id.nav_map
        idle()
        return activity
    }

    /**
     * Destroys the activity [openMapTab] started: a live one would be recreated by a later test's
     * theme change (AppCompat applies it to every activity still alive).
     */
    fun closeMapTab() {
        started?.close()
        started = null
    }

    /** The repository's data as the start-up refresh leaves it (the stand-in server's 20 stations). */
    fun waitForServerData() = waitFor("server data") { StationRepository.instance?.findStation("thiva") != null }

    fun fix(lat: Double, lon: Double, accuracy: Float, provider: String = "gps") = Location(provider).apply {
        latitude = lat; longitude = lon; this.accuracy = accuracy; time = System.currentTimeMillis()
    }

    /** A finger tap on the osmdroid map at [point] (drawn first, as a device does, so markers know their place). */
    fun MapView.tap(point: GeoPoint) {
        draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
        val p = projection.toPixels(point, null)
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        idle(400)
    }
}
