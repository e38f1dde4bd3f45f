/*
 * Drives the settings tab of MainActivity under Robolectric against StubServer. Each test taps
 * SettingsFragment rows by their visible text and answers the dialog that opens. It then checks
 * shared preferences, the texts on the tab, the latest toast or the next started intent. The
 * @Before method resets StubServer, loads fresh data through Screens and selects the profile tab,
 * so every test starts on a shown SettingsFragment. The @After method closes the screens and
 * clears the static StationRepository instance, the ChargeCache entry and the global night mode,
 * all of which outlive a single test in the same process.
 */
package app.map

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import app.charge.ChargeCache
import app.charge.ChargingApiClient
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.AboutActivity
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.VehicleActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.gms.PlayServices

/** The settings tab (J14, J15, J16) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * A getter, so it reads Screens.app on every access instead of holding one application object.
     */
    private val app get() = Screens.app
    private lateinit var main: MainActivity

    @Before
    fun openSettings() {
        // StubServer is reset before the activity is created, so the screens never see server
        // state left by an earlier test.
        StubServer.start().reset()
        Screens.freshData()
        main = Screens.startMain().get()
        // The settings helper below finds the fragment by the tag "profile", so this tab must be
        // selected before any tap or text check runs.
        main.selectTab(R.id.nav_profile)
    }

    @After
    fun forget() {
        Screens.closeAll()
        // These are process-wide statics; without clearing them, the repository, cached charge
        // data and night mode of one test would reach the next.
        StationRepository.instance = null
        ChargeCache.cached = null
        // darkThemeIsStoredAndApplied sets MODE_NIGHT_YES; following the system again keeps later
        // tests in the default mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Looked up on each access rather than cached, so it returns whichever fragment currently
     * holds the tag; the cast throws if another fragment holds it.
     */
    private val settings get() = main.supportFragmentManager.findFragmentByTag("profile") as SettingsFragment
    /**
     * A substring match over every text under the fragment's content, so a formatted string still
     * counts when extra text surrounds it.
     */
    private fun shows(text: String) = Screens.texts(settings.content).any { it.contains(text) }
    private fun tap(text: String) = Screens.click(settings.content, text)

    @Test
    fun aKnownCarCodeShowsItsSocAWrongOneIsReportedAndRemovingForgetsIt() {
        // Linking CAR-1111 shows an SoC of 72 on the row and in a toast, and a second tap removes
        // it. CAR-0000 is refused without being stored. CAR-3333 gets no answer but keeps its
        // code.
        tap(app.getString(R.string.car_title))
        Screens.enterCarCode("CAR-1111")
        Screens.idleUntil { shows(app.getString(R.string.car_linked_soc, 72)) }
        assertEquals(app.getString(R.string.main_vehicle_reset_known, 72), ShadowToast.getTextOfLatestToast())

        tap(app.getString(R.string.car_title))
        // On a linked car the row's dialog removes the link through the negative button; the
        // "fortisi_car" preferences must then hold no code.
        Screens.press(Screens.dialog(), AlertDialog.BUTTON_NEGATIVE)
        assertNull(app.getSharedPreferences("fortisi_car", 0).getString("code", null))
        assertTrue(shows(app.getString(R.string.car_not_linked)))

        tap(app.getString(R.string.car_title))
        Screens.enterCarCode("CAR-0000")
        // The refusal arrives asynchronously, so the toast is awaited before checking that nothing
        // was stored.
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.main_car_summary_bad_code) }
        assertNull(app.getSharedPreferences("fortisi_car", 0).getString("code", null))

        // A car that does not answer keeps its code.
        tap(app.getString(R.string.car_title))
        Screens.enterCarCode("CAR-3333")
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.main_car_summary_error) }
        assertEquals("CAR-3333", app.getSharedPreferences("fortisi_car", 0).getString("code", null))
        assertTrue(shows(app.getString(R.string.car_linked_no_data)))
    }

    @Test
    fun choosingOsmDropsTheGoogleMapAndTheMapTabFollows() {
        main.selectTab(R.id.nav_map)
        assertTrue(main.findVisibleFragment() is MapFragment)
        PlayServices.settle() // the map's clustering done, as when a user goes on to the settings
        main.selectTab(R.id.nav_profile)

        tap(app.getString(R.string.map_engine_title))
        // Index 1 of the engine list is the choice stored as "osm", as the next assertion
        // confirms.
        Screens.pick(Screens.dialog(), 1)
        assertEquals("osm", app.getSharedPreferences("fortisi", 0).getString("map_engine", null))
        assertTrue(shows(app.getString(R.string.map_engine_osm)))
        // Choosing OSM must remove the fragment tagged "gmap" at once, not only when the map tab
        // is next shown.
        assertNull(main.supportFragmentManager.findFragmentByTag("gmap"))

        main.selectTab(R.id.nav_map)
        // Reselecting the map tab now builds StationsMapFragment instead of MapFragment.
        assertTrue(main.findVisibleFragment() is StationsMapFragment)
    }

    @Test
    fun subscribedWatchesAreListedAndTheTappedOneIsDeleted() {
        // The same topic is sent to the notification app and then keys the watches kept on
        // StubServer.
        val topic = loadNtfyTopic(app)
        tap(app.getString(R.string.ntfy_title))
        // The positive button starts an intent whose data is the ntfy URI carrying this device's
        // topic.
        Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE)
        assertEquals(Uri.parse("ntfy://ntfy.sh/$topic"), shadowOf(main).nextStartedActivity.data)
        tap(app.getString(R.string.watches_title))
        // With no watches yet, opening the list only toasts the empty message and shows no list.
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.settings_alert_empty) }

        // Both watches are created directly through ChargingApiClient under runBlocking, so they
        // exist on StubServer before the list is opened again.
        runBlocking {
            ChargingApiClient.createWatch("volos", topic, 2)
            ChargingApiClient.createWatch("larisa", topic, 4)
        }
        tap(app.getString(R.string.watches_title))
        Screens.idleUntil { Screens.items(Screens.dialog()).size == 2 }
        val items = Screens.items(Screens.dialog())
        assertTrue(items.any { it.startsWith("Λάρισα Κέντρο — ") })
        // The item is found by its text, since the list order is not fixed here; only the volos
        // watch should go.
        Screens.pick(Screens.dialog(), items.indexOfFirst { it.startsWith("Βόλος Λιμάνι") })
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.nav_watch_removed) }
        // The first element of each returned pair matches the first argument given to createWatch,
        // so only "larisa" may remain.
        assertEquals(listOf("larisa"), runBlocking { ChargingApiClient.getWatches(topic) }.map { it.first })
    }

    @Test
    fun darkThemeIsStoredAndApplied() {
        // AppCompat recreates every activity still registered: let those that other tests left go.
        System.gc()
        tap(app.getString(R.string.theme_title))
        // Index 2 of the theme list is stored as theme_mode 2 and must set the night mode to
        // MODE_NIGHT_YES.
        Screens.pick(Screens.dialog(), 2)
        assertEquals(2, app.getSharedPreferences("fortisi", 0).getInt("theme_mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(app.getString(R.string.theme_changed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareRowSendsTheAppsDownloadLink() {
        tap(app.getString(R.string.settings_share_app))
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT; the download link must appear
        // in that intent's text.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://downloads.example/apk/fortisi-elladas.apk"))
    }

    @Test
    fun offlineMapsRowTogglesAndTheOtherRowsOpenTheirScreens() {
        // One tap flips map_offline from its default false to true, and the row's label follows.
        tap(app.getString(R.string.map_offline_title))
        assertTrue(app.getSharedPreferences("fortisi", 0).getBoolean("map_offline", false))
        assertTrue(shows(app.getString(R.string.map_offline_on)))

        tap(app.getString(R.string.vehicle_title))
        assertEquals(VehicleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(app.getString(R.string.settings_about))
        assertEquals(AboutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The update check asks StubServer, which reports 3.2.0; the dialog appears
        // asynchronously, hence the wait.
        tap(app.getString(R.string.update_check))
        Screens.idleUntil { Screens.dialogTexts().contains(app.getString(R.string.update_available, "3.2.0")) }
    }
}

