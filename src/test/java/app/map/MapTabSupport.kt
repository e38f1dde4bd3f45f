package app.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import app.map.Screens.idle
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/** Shared steps of the map-tab tests: the app started as a user starts it, then the map tab. */
internal object MapTabSupport {
    val prefs get() = Screens.app.getSharedPreferences("fortisi", 0)

    /** Starts MainActivity on the dashboard (Screens.closeAll ends it) and taps the map tab of the bottom bar. */
    fun openMapTab(): MainActivity {
        val activity = Screens.launch(MainActivity::class.java).get()
        idle()
        activity.bottomNav.selectedItemId = R.id.nav_map
        idle()
        return activity
    }

    /** The repository's data as the start-up refresh leaves it (the stand-in server's 20 stations). */
    fun waitForServerData() = Screens.idleUntil("server data") { StationRepository.instance?.findStation("thiva") != null }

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
