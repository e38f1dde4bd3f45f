/*
 * Robolectric tests drive AboutActivity through the Screens helpers and check its provenance and
 * version texts, the toolbar arrow, the link rows, the theme picker, the update check against
 * StubServer and the changelog dialog. The `about()` helper loads the repository before it
 * launches the screen. The `tap()` helper clicks a row and then idles, so that started intents,
 * dialogs and toasts exist before the asserts read them. After each test, `forget()` closes the
 * screens, puts the process-wide night mode back and drops the repository singleton, so the next
 * test builds everything again.
 */
package gr.evveren.fortisi.ui

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.appbar.MaterialToolbar
import app.charge.TimestampFormat
import app.map.Screens
import app.station.StationRepository
import gr.evveren.fortisi.FortisiApp
import gr.evveren.fortisi.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** The About screen and the update check (J17) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets a freshly
     * reset server; only the update tests then change its version or make a path fail.
     */
    private val server = StubServer.start().reset()
    private val app get() = Screens.app
    /**
     * This is the same preferences file that the theme row writes `theme_mode` to and the update
     * check writes `last_update_check` to; mode 0 is `MODE_PRIVATE`.
     */
    private val prefs get() = app.getSharedPreferences("fortisi", 0)

    @After
    fun forget() {
        Screens.closeAll()
        // The default night mode is static for the whole process, so the theme test's choice would
        // leak into later tests without this reset.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        StationRepository.instance = null
    }

    private fun about(): AboutActivity {
        // The provenance text needs the snapshot's `generatedAt`, so the repository must be loaded
        // before the screen is built.
        runBlocking { FortisiApp.repository.ensureLoaded() }
        return Screens.launch(AboutActivity::class.java).get()
    }

    private fun AboutActivity.tap(row: Int) {
        findViewById<TextView>(row).performClick()
        Screens.idle()
    }

    @Test
    fun provenanceGivesTheBundledSnapshotsTimeAndTheArrowCloses() {
        val about = about()
        // The expected stamp uses the same formatter the screen is expected to use; the null check
        // keeps a missing stamp from passing quietly inside the expected string.
        val stamp = TimestampFormat.formatTimestamp(FortisiApp.repository.snapshot.generatedAt)
        assertNotNull(stamp)
        assertEquals(app.getString(R.string.about_provenance, stamp), about.findViewById<TextView>(R.id.about_provenance).text.toString())
        assertEquals(app.getString(R.string.about_version, "3.1.4", 28), about.findViewById<TextView>(R.id.about_version).text.toString())

        val bar = about.findViewById<MaterialToolbar>(R.id.about_app_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun linkRowsOpenTheRegistrysPages() {
        val about = about()
        about.tap(R.id.about_contact_row)
        // Each tap starts exactly one activity, and `nextStartedActivity` hands them back in
        // order, consuming each one.
        assertEquals(Uri.parse("https://electrokinisi.yme.gov.gr/public/ChargingPoints/"), shadowOf(about).nextStartedActivity.data)
        about.tap(R.id.about_suggest_row)
        assertEquals(Uri.parse("https://electrokinisi.yme.gov.gr/public/HelpMyfah/PublicData/"), shadowOf(about).nextStartedActivity.data)
    }

    @Test
    fun themeRowStoresTheChosenModeAndRecreatesTheScreen() {
        System.gc() // see SettingsFragmentTest.darkThemeIsStoredAndApplied
        // The controller is kept because recreation replaces the activity; `controller.get()` then
        // returns the new instance for the `assertNotSame` check.
        val controller = Screens.launch(AboutActivity::class.java)
        val before = controller.get()
        // In this screen the row with id `about_privacy_row` opens the theme list of three
        // entries: default, day and night.
        before.tap(R.id.about_privacy_row)
        assertEquals(listOf(app.getString(R.string.theme_default), app.getString(R.string.theme_day), app.getString(R.string.theme_night)),
            Screens.items(Screens.dialog()))
        // Index 1 is the day entry, so it is stored as 1 and maps to `MODE_NIGHT_NO`.
        Screens.pick(Screens.dialog(), 1)
        assertEquals(1, prefs.getInt("theme_mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertNotSame(before, controller.get())
    }

    @Test
    fun updateRowWithANewerVersionOffersTheDownload() {
        val about = about()
        about.tap(R.id.about_report_row)
        // The check finishes off the main thread, so the test idles until the dialog names the
        // server's newer 3.2.0; it also stamps the time of the check.
        Screens.idleUntil { Screens.dialogTexts().contains(app.getString(R.string.update_available, "3.2.0")) }
        assertTrue(prefs.getLong("last_update_check", 0) > 0)

        Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE)
        val download = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(Uri.parse("https://downloads.example/apk/fortisi-elladas.apk"), download.data)
    }

    @Test
    fun updateRowSaysUpToDateOrThatTheCheckFailed() {
        val about = about()
        // With the server at the installed 3.1.4 / 28, the check ends in a toast rather than a
        // dialog.
        server.setVersion("3.1.4", 28)
        about.tap(R.id.about_report_row)
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.up_to_date, "3.1.4") }

        // A 500 on the download path turns the next check into the failure toast, and neither
        // check leaves a dialog behind.
        server.fail("/apk/", 500)
        about.tap(R.id.about_report_row)
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.update_failed) }
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun changelogRowShowsTheBundledChangelog() {
        about().tap(R.id.about_service_row)
        val text = Screens.dialogTexts()
        assertTrue(text.contains(app.getString(R.string.changelog_title)))
        // The dialog shows the changelog text itself: its top heading and a section for the
        // current version.
        assertTrue(text.any { it.startsWith("# Τι νέο υπάρχει") && it.contains("## 3.1.4") })
    }
}
