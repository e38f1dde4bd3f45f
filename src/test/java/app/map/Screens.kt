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
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Small helpers for driving the app's screens under Robolectric. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper's tasks that are due once its clock has moved on by [ms]. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Runs the main looper, its clock moving on in 20 ms steps, until [done] holds (at most 10 s);
     * work on Dispatchers.IO finishes on other threads meanwhile.
     */
    fun idleUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle(20)
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** The repository loaded and refreshed from the stand-in server, so the start needs no refresh. */
    fun freshData(): StationRepository = FortisiApp.repository.also { runBlocking { it.ensureLoaded(); it.refresh(false) } }

    val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun fix(lat: Double, lon: Double, ageMs: Long = 0, provider: String = LocationManager.GPS_PROVIDER, accuracy: Float? = null) =
        Location(provider).also {
            it.latitude = lat; it.longitude = lon; it.time = System.currentTimeMillis() - ageMs
            if (accuracy != null) it.accuracy = accuracy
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
        idle(time.toMillis())
        val end = System.nanoTime() + 300_000_000
        idleUntil { System.nanoTime() > end }
    }

    /** [root] and every view under it. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** The first view under [root] (itself included) that is a TextView showing [text]. */
    fun findText(root: View, text: String): TextView? = views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** The innermost clickable view around a text that contains [text]. */
    private fun clickable(root: View, text: String): View? {
        if (root is ViewGroup) for (i in 0 until root.childCount) clickable(root.getChildAt(i), text)?.let { return it }
        return root.takeIf { it.hasOnClickListeners() && texts(it).any { t -> t.contains(text) } }
    }

    fun click(root: View, text: String) {
        checkNotNull(clickable(root, text)) { "no '$text' in ${texts(root)}" }.performClick()
        idle()
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** The texts of the latest dialog; none before one is shown. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.window?.let { texts(it.decorView) }.orEmpty()

    fun items(dialog: AlertDialog): List<String> = dialog.listView?.adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } }.orEmpty()

    fun pick(dialog: AlertDialog, index: Int) {
        dialog.listView.performItemClick(null, index, index.toLong())
        idle()
    }

    fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    /** Types [code] into the car code dialog and saves it. */
    fun enterCarCode(code: String) {
        val dialog = dialog()
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(code)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
    }
}
