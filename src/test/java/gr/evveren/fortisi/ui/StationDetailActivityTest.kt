/*
 * Robolectric tests open StationDetailActivity for a bundled station, with the `station_id` extra.
 * Before that, the repository is refreshed from StatusServer so the screen shows the server's live
 * statuses. The `open()` helper waits until the screen has resolved its station or has started
 * finishing. Tests then check the station's texts, charge points and busy-hour chart, the time
 * estimate with a stored vehicle and a linked car, the favourite toggle, the share, report, map
 * and attribution intents with their no-app toasts, and watches created on the server. After each
 * test, the repository singleton and the cached car state are cleared.
 */
package gr.evveren.fortisi.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.charge.ChargeCache
import app.charge.ChargingApiClient
import app.map.HourlyChartView
import app.map.Screens.findText
import app.map.Screens.idleUntil
import app.map.loadNtfyTopic
import app.maps.AppState
import app.station.StationRepository
import gr.evveren.fortisi.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.time.LocalDate
import android.widget.LinearLayout

/** The station detail screen for a bundled station, its data refreshed from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StationDetailActivityTest {
    private val server = StubServer.start().reset()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetRepositoryAndCar() {
        StationRepository.instance = null
        // `ChargeCache.cached` is static, so a car state fetched in one test would otherwise be
        // reused by the next.
        ChargeCache.cached = null
    }

    private fun open(id: String?): StationDetailActivity {
        // The refresh runs to completion before the screen is built, so the station's live data is
        // already in the repository.
        runBlocking { AppState.repository().refresh(true) }
        val intent = Intent(app, StationDetailActivity::class.java).putExtra("station_id", id)
        val activity = Robolectric.buildActivity(StationDetailActivity::class.java, intent).setup().get()
        // An unknown or missing id makes the screen finish instead of loading a station, so both
        // outcomes end the wait.
        idleUntil("station") { activity.station != null || activity.isFinishing }
        return activity
    }

    /**
     * Buttons are found by their visible text; the `!!` fails the test when no such text is shown.
     */
    private fun StationDetailActivity.button(text: Int): View = findText(window.decorView, getString(text))!!

    @Test
    fun showsTheStationItsChargePointsAndBusyHours() {
        val detail = open("ath-syntagma")
        assertEquals("Σύνταγμα", detail.nameView.text)
        // One of the two points is free, which matches the available and charging point statuses
        // below.
        assertEquals("Ελεύθερα 1/2", detail.statusView.text)
        val points = (0 until detail.evseContainer.childCount).map {
            detail.evseContainer.getChildAt(it).findViewById<TextView>(R.id.evseStatus).text
        }
        assertEquals(listOf(app.getString(R.string.evse_status_available), app.getString(R.string.evse_status_charging)), points)
        // Opening a station records it as the only recent station.
        assertEquals("ath-syntagma", app.getSharedPreferences("fortisi", 0).getString("recent_stations", null))

        val chart = detail.findViewById<LinearLayout>(R.id.chart_container)!!
        idleUntil("busy hours") { (0 until chart.childCount).any { chart.getChildAt(it) is HourlyChartView } }
        val today = (0 until chart.childCount).map { chart.getChildAt(it) }.filterIsInstance<HourlyChartView>().single()
        val occupancy = runBlocking { ChargingApiClient.getOccupancy("ath-syntagma") }
        // `dayOfWeek` runs from 1 for Monday to 7 for Sunday, and `slots` holds 24 hours per day;
        // for a Wednesday, day is 2 and the chart shows `slots[48..71]`.
        val day = LocalDate.now().dayOfWeek.value - 1
        assertEquals(occupancy.slots.subList(day * 24, day * 24 + 24), today.values)
        assertTrue(findText(chart, app.getString(R.string.best_window_banner, occupancy.bestHour, occupancy.bestBusy)) != null)

        detail.button(R.string.action_select_vehicle).performClick()
        assertEquals(VehicleActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }

    @Test
    fun aStoredVehicleAndALinkedCarGiveTheMinutesTo80Percent() {
        app.getSharedPreferences("fortisi_vehicle", 0).edit().putFloat("battery_kwh", 60f).putFloat("max_ac_kw", 11f)
            .putFloat("max_dc_kw", 50f).apply()
        app.getSharedPreferences("fortisi_car", 0).edit().putString("code", "CAR-1111").apply()
        // The cache is cleared after the car code is stored, so the screen fetches the car for
        // that code.
        ChargeCache.cached = null
        val detail = open("ath-syntagma")
        val estimate = detail.findViewById<TextView>(R.id.detailCloudEstimate)
        idleUntil("estimate") { estimate.visibility == View.VISIBLE }
        // Car at 72.5 %: 7.5 % of 60 kWh at 85 % of the car's 11 kW AC (the station is AC only).
        assertEquals(app.getString(R.string.capacity_from_current_estimate, 72, 28), estimate.text)
    }

    @Test
    fun favouriteButtonTogglesTheFavourite() {
        val detail = open("ath-syntagma")
        detail.favoriteButton.performClick()
        // The first click adds the favourite and switches the button's description to unfavourite;
        // the second click empties the favourites again.
        assertTrue("ath-syntagma" in AppState.repository().favorites)
        assertEquals(app.getString(R.string.station_added_favorite), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.place_detail_unfavorite), detail.favoriteButton.contentDescription)
        detail.favoriteButton.performClick()
        assertTrue(AppState.repository().favorites.isEmpty())
        assertEquals(app.getString(R.string.station_removed_favorite), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareReportAndMapsEachSendTheirIntent() {
        val detail = open("ath-syntagma")
        detail.shareButton.performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share goes through a chooser; the wrapped intent carries the station name as its
        // subject.
        assertEquals("Σύνταγμα", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT))

        detail.reportButton.performClick()
        val mail = shadowOf(detail).nextStartedActivity
        // The report is a `SENDTO` mailto intent with one recipient and a subject that names the
        // station id.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:"), mail.data)
        assertEquals(listOf("dteo@yme.gov.gr"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(app.getString(R.string.report_subject_format, "ath-syntagma"), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        detail.openMapButton.performClick()
        // The geo URI repeats the coordinates in its q parameter, followed by the percent-encoded
        // label.
        assertEquals("geo:37.9755,23.7348?q=37.9755,23.7348(%CE%A3%CF%8D%CE%BD%CF%84%CE%B1%CE%B3%CE%BC%CE%B1)",
            shadowOf(detail).nextStartedActivity.dataString)

        detail.attribution.performClick()
        assertEquals("https://electrokinisi.yme.gov.gr/public/ChargingPoints/", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAppsMapsReportAndTheAttributionLinkEndInAToast() {
        val detail = open("ath-syntagma")
        // With activity checking on, no activity resolves these intents, so each button falls back
        // to its toast.
        shadowOf(app).checkActivities(true)
        detail.openMapButton.performClick()
        assertEquals(app.getString(R.string.no_maps_app), ShadowToast.getTextOfLatestToast())
        detail.reportButton.performClick()
        assertEquals(app.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast())
        detail.attribution.performClick()
        assertEquals(app.getString(R.string.cannot_open_browser), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun watchButtonCreatesAWatchOnTheServer() {
        // The point's status is set to CHARGING before the screen opens.
        server.setEvseStatus("ath-syntagma", "GR*DEI*E1001", "CHARGING")
        val detail = open("ath-syntagma")
        detail.button(R.string.forecast_action).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first entry is a one-hour watch, as the plural in the toast shows.
        dialog.listView.performItemClick(null, 0, 0)
        val hour = app.resources.getQuantityString(R.plurals.watch_hours, 1, 1)
        idleUntil("watch toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.hint_exists, hour) }
        // The server's watches are listed under this device's ntfy topic; each pair starts with
        // the station id.
        val watches = runBlocking { ChargingApiClient.getWatches(loadNtfyTopic(app)) }
        assertEquals(listOf("ath-syntagma"), watches.map { it.first })

        server.fail("/api/v1/watch", 500)
        detail.button(R.string.forecast_action).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // With the watch endpoint failing, the toast carries the error text for HTTP 500.
        idleUntil("error toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.hint_error, "Σφάλμα διακομιστή (HTTP 500)") }
    }

    @Test
    fun anUnknownOrMissingStationIdFinishesTheScreen() {
        val unknown = open("nowhere")
        assertTrue(unknown.isFinishing)
        // An unknown id finishes the screen after the error_no_internet toast, and a missing id
        // also finishes it.
        assertEquals(app.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(open(null).isFinishing)
    }
}
