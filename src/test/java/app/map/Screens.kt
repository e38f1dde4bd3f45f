package app.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.station.StationRepository
import gr.evveren.fortisi.FortisiApp
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Small helpers for driving the app's screens under Robolectric. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [done] holds (coroutines on Dispatchers.IO finish on other threads). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The repository loaded and refreshed from the stand-in server, so the start needs no refresh. */
    fun freshData(): StationRepository = FortisiApp.container.also { runBlocking { it.ensureLoaded(); it.refresh(false) } }

    val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun fix(lat: Double, lon: Double, ageMs: Long = 0, provider: String = LocationManager.GPS_PROVIDER) = Location(provider).also {
        it.latitude = lat; it.longitude = lon; it.time = System.currentTimeMillis() - ageMs
    }

    /** Location permission, GPS and network on, and the provider's last fix at (lat, lon), [ageMs] old. */
    fun fixAt(lat: Double, lon: Double, ageMs: Long = 0, provider: String = LocationManager.GPS_PROVIDER) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(provider, fix(lat, lon, ageMs, provider))
    }

    private val started = mutableListOf<ActivityController<*>>()

    /** Starts an activity that [closeAll] ends after the test. */
    fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { started += it }

    /**
     * Destroys the activities the test started. A live activity of an earlier test would otherwise
     * be recreated by the next theme change (AppCompat applies it to every activity still alive).
     */
    fun closeAll() {
        started.asReversed().forEach { it.close() }
        started.clear()
    }

    /** MainActivity started by the launcher, the daily update check already done today. */
    fun startMain(): ActivityController<MainActivity> {
        app.getSharedPreferences("fortisi", 0).edit().putLong("last_update_check", System.currentTimeMillis()).apply()
        return launch(MainActivity::class.java)
    }

    /** Lets the main looper's clock run on by [time], then lets what that started finish. */
    fun wait(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        val end = System.nanoTime() + 300_000_000
        idleUntil { System.nanoTime() > end }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The innermost clickable view around a text that contains [text]. */
    private fun clickable(root: View, text: String): View? {
        if (root is ViewGroup) for (i in 0 until root.childCount) clickable(root.getChildAt(i), text)?.let { return it }
        return root.takeIf { it.hasOnClickListeners() && texts(it).any { t -> t.contains(text) } }
    }

    fun click(root: View, text: String) {
        checkNotNull(clickable(root, text)) { "no '$text' in ${texts(root)}" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** The texts of the latest dialog; none before one is shown. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.window?.let { texts(it.decorView) }.orEmpty()

    fun items(dialog: AlertDialog): List<String> = dialog.listView?.adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } }.orEmpty()

    fun pick(dialog: AlertDialog, index: Int) {
        dialog.listView.performItemClick(null, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [code] into the car code dialog and saves it. */
    fun enterCarCode(code: String) {
        val dialog = dialog()
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(code)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
    }
}
