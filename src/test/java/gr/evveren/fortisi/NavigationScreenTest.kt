/*
 * Drives NavigationActivity with a RoutePlan fetched from StubServer. navigate() places the user
 * and asks ChargingApiClient.getRoutes for a trip with one via point. It then puts the request,
 * plan and destination name in NavHolder before starting the activity. Tests feed fixes through
 * RouteNavSteps.drive and check maneuver text, speech, audio focus, rerouting, road alerts, camera
 * follow mode, card layout, station markers and the car's SoC. They also check NavTo's handoff and
 * its failure toast. @After clears NavHolder and the static repository, which outlive the
 * activity.
 */
package gr.evveren.fortisi

import android.content.DialogInterface
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.charge.ChargingApiClient
import app.charge.GeoUtils
import app.charge.RouteOptions
import app.charge.RoutePlan
import app.charge.RouteRequest
import app.map.Screens
import app.map.Screens.app
import app.map.Screens.findText
import app.map.Screens.idle
import app.map.Screens.idleUntil
import app.station.StationRepository
import com.google.android.gms.maps.CameraUpdateFactory
import gr.evveren.fortisi.RouteNavSteps.drive
import gr.evveren.fortisi.RouteNavSteps.locatedAt
import gr.evveren.fortisi.ui.NavTo
import gr.evveren.fortisi.ui.NavigationActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import java.util.Locale
import kotlinx.coroutines.runBlocking
import nav.NavHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.gms.PlayServices
import stubs.gms.StandInMap

/** J13: NavigationActivity with a route from the stand-in server, and NavTo. */
@RunWith(RobolectricTestRunner::class)
class NavigationScreenTest {
    /**
     * A field initializer, so StubServer is reset each time the test instance is created, before
     * any test body runs.
     */
    private val server = StubServer.start().reset()
    private lateinit var plan: RoutePlan

    @After
    fun forget() {
        StationRepository.instance = null
        NavHolder.request = null; NavHolder.plan = null; NavHolder.destinationName = null
    }

    /** Athens to Thessaloniki through the Volos charger, handed over as the route planner does. */
    private fun navigate(): NavigationActivity {
        locatedAt(37.98381, 23.7275)
        // The single via point must survive rerouting, as
        // aFixFarOffTheRouteBringsAReroutedPlanFromThere checks.
        val request = RouteRequest(Pair(37.98381, 23.7275), Pair(40.6401, 22.9444), 60.0, 80, 18.0, 100.0, 50, 1800.0,
            RouteOptions(false, false, false, false), listOf(Pair(39.3621, 22.942)), true)
        plan = runBlocking { ChargingApiClient.getRoutes(request) }.first()
        // NavHolder is filled before the activity is built, so the activity has a request and plan
        // when it is created.
        NavHolder.request = request; NavHolder.plan = plan; NavHolder.destinationName = "Θεσσαλονίκη"
        return Robolectric.buildActivity(NavigationActivity::class.java).setup().get().also { idle() }
    }

    /** [navigate] with the Greek voice installed and its engine ready. */
    private fun navigateSpeakingGreek(): Pair<NavigationActivity, ShadowTextToSpeech> {
        // Greek must be available before the activity creates its TextToSpeech; onInit is then
        // called by hand with SUCCESS so the engine counts as ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("el-GR"))
        val nav = navigate()
        val speech = shadowOf(nav.tts)
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        return nav to speech
    }

    /**
     * Returns the first text under the window that contains part; it throws if no text matches.
     */
    private fun NavigationActivity.line(part: String) =
        Screens.texts(window.decorView).first { it.contains(part) }

    /**
     * Uses the first word of the SoC label, formatted with zeros, to find the line, then reads its
     * first run of digits as the percentage. Example: a line whose first number is 73 gives 73.
     */
    private fun NavigationActivity.soc() = Regex("\\d+").find(line(getString(R.string.nav_soc, 0, 0).substringBefore(" ")))!!.value.toInt()

    private fun driveTo(index: Int) = plan.geometry[index].let { drive(it.first, it.second) }

    /** Drives to [km] before geometry point [index], on the segment leading to it. */
    private fun driveBefore(index: Int, km: Double) {
        val a = plan.geometry[index - 1]
        val b = plan.geometry[index]
        // f is the fraction of segment a to b at which a point lies km before b. Example: a 4 km
        // segment with km 1 gives f = 0.75, three quarters of the way from a. A km larger than the
        // segment gives a negative f and a point before a.
        val f = 1 - km / GeoUtils.haversineKm(a.first, a.second, b.first, b.second)
        drive(a.first + (b.first - a.first) * f, a.second + (b.second - a.second) * f)
    }

    @Test
    fun fixesAlongTheRouteAdvanceTheManeuverAndAreSpokenInGreekWithAudioFocus() {
        val (nav, speech) = navigateSpeakingGreek()
        val distance = nav.maneuverDistance.text.toString()
        val remaining = nav.line(" km \u00b7 ")
        // A fix along the route must change both the distance to the next maneuver and the
        // remaining-trip line.
        driveTo(5)
        assertNotEquals(distance, nav.maneuverDistance.text.toString())
        assertNotEquals(remaining, nav.line(" km \u00b7 "))

        // One km before the turn at the Volos stop: the early cue, with its distance.
        val turn = plan.maneuvers[1]
        // One km before this maneuver's geometry index, its text must show and be spoken.
        driveBefore(turn.index, 1.0)
        assertEquals(turn.text, nav.maneuverText.text.toString())
        assertTrue(speech.lastSpokenText, speech.lastSpokenText.contains(turn.text))
        val audio = shadowOf(nav.getSystemService(AudioManager::class.java) as AudioManager)
        val focus = audio.lastAudioFocusRequest.audioFocusRequest
        assertEquals(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, focus.audioAttributes.usage)
        // Once speech finishes, the same focus request must be abandoned.
        idle()
        assertSame(focus, audio.lastAbandonedAudioFocusRequest)
    }

    @Test
    fun aFixFarOffTheRouteBringsAReroutedPlanFromThere() {
        val nav = navigate()
        val p = plan.geometry[5]
        // Three fixes 0.06 degrees of longitude west of a route point; the new plan must start
        // there and keep the via point.
        repeat(3) { drive(p.first, p.second - 0.06) }
        idleUntil("the rerouted plan") { nav.plan !== plan }
        assertEquals(Pair(p.first, p.second - 0.06), nav.request.from)
        assertEquals(nav.request.from, nav.plan.geometry.first())
        assertEquals(listOf(Pair(39.3621, 22.942)), nav.request.via)
    }

    @Test
    fun roadAlertsArriveOnTheMapAsTheAlertSwitchesAllow() {
        // Turning off nav_cameras before start must hide speed-camera markers while traffic
        // signals still show.
        app.getSharedPreferences("fortisi", 0).edit().putBoolean("nav_cameras", false).commit()
        val nav = navigate()
        idleUntil("the road alerts") { nav.hazards.isNotEmpty() }
        // PlayServices.settle lets pending map work finish, so the markers exist before their
        // titles are read.
        PlayServices.settle()
        val titles = StandInMap.of(nav.googleMap).markers().map { it.title }
        assertTrue(titles.contains(nav.getString(R.string.nav_traffic_signals)))
        assertFalse(titles.any { it!!.startsWith(nav.getString(R.string.alert_speedcam)) })
    }

    @Test
    fun roadAlertsAheadAreSpokenAsWholeGreekPhrases() {
        val (nav, speech) = navigateSpeakingGreek()
        idleUntil("the road alerts") { nav.hazards.isNotEmpty() }
        // Fixes 0.2 km and 0.4 km before each alert's index must produce the 200 and 400 metre
        // phrases.
        driveBefore(nav.hazards.first { it.kind == "traffic_signals" }.index, 0.2)
        driveBefore(nav.hazards.first { it.kind == "speed_camera" }.index, 0.4)
        assertTrue(speech.spokenTextList.containsAll(listOf("Σε 200 μέτρα, φωτεινός σηματοδότης",
            "Σε 400 μέτρα, κάμερα ταχύτητας. Όριο ταχύτητας 130")))
    }

    @Test
    fun backAsksBeforeEndingTheNavigation() {
        val nav = navigate()
        // The first back press only opens a confirmation dialog; the activity finishes after the
        // positive button.
        nav.onBackPressedDispatcher.onBackPressed()
        assertFalse(nav.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(nav.isFinishing)
    }

    @Test
    fun aGestureOrTheOverviewLeavesFollowModeAndRecenterFollowsTheFixAgain() {
        val nav = navigate()
        driveTo(5)
        val map = StandInMap.of(nav.googleMap)
        // A user gesture leaves follow mode: recenter appears, and the next fix no longer moves
        // the camera.
        map.gesture(CameraUpdateFactory.scrollBy(0f, 400f))
        idle()
        assertEquals(View.VISIBLE, nav.recenter.visibility)
        driveTo(6)
        assertNotEquals(plan.geometry[6].first, nav.googleMap!!.cameraPosition.target.latitude, 1e-6)
        // Recenter hides itself and moves the camera straight back to the latest fix.
        nav.recenter.performClick()
        assertEquals(View.GONE, nav.recenter.visibility)
        assertEquals(plan.geometry[6].first, nav.googleMap!!.cameraPosition.target.latitude, 1e-6)

        // The overview fits the rest of the route, flat and north up, and leaves follow mode too.
        findText(nav.window.decorView, nav.getString(R.string.nav_overview))!!.performClick()
        assertEquals(View.VISIBLE, nav.recenter.visibility)
        assertEquals(0f, nav.googleMap!!.cameraPosition.tilt)
        assertTrue(nav.googleMap!!.projection.visibleRegion.latLngBounds.contains(
            com.google.android.gms.maps.model.LatLng(40.6401, 22.9444)))
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h400dp-land")
    fun inLandscapeTheCardsMoveLeftAndTheMapKeepsClearOfThem() {
        val nav = navigate()
        PlayServices.settle()
        // In landscape the map's left padding must be positive, so the cards on the left do not
        // cover it.
        assertTrue(StandInMap.of(nav.googleMap).padding()[0] > 0)
    }

    @Test
    fun aTappedTripCardMinimisesAndSettlesWithASmallerArrivalLineAndASecondTapRestoresIt() {
        val nav = navigate()
        // Picks the trip card by its position under the content root and takes the arrival line
        // from the last child of its first row.
        val card = (nav.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(3)
        val rows = (card as ViewGroup).getChildAt(0) as ViewGroup
        val eta = rows.getChildAt(rows.childCount - 1) as TextView
        val full = eta.textSize
        var layouts = 0
        card.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> layouts++ }
        card.performClick()
        // Bounded, so that a card that never settles fails here instead of idling for ever.
        val looper = shadowOf(Looper.getMainLooper())
        // The loop stops after 100 tasks, so a card that keeps posting work fails the assertion
        // instead of hanging.
        repeat(100) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue("the minimised card settles", looper.isIdle)
        idle(500)
        val settled = layouts
        idle(3000)
        // An unchanged layout count over a further 3 s shows the card has stopped re-laying itself
        // out.
        assertEquals(settled, layouts)
        // Minimised, the arrival text is 0.72 of its full size; example: 20 px becomes 14.4 px.
        assertEquals(full * 0.72f, eta.textSize, 0.5f)
        card.performClick()
        idle(500)
        assertEquals(full, eta.textSize, 0.5f)
    }

    @Test
    fun stationMarkersShowFromZoom10_5AndOpenTheStation() {
        val nav = navigate()
        val map = StandInMap.of(nav.googleMap)
        // At zoom 13 the station markers appear; zooming to 10, below 10.5, must empty the marker
        // cache.
        map.gesture(CameraUpdateFactory.zoomTo(13f))
        idleUntil("the station markers") { nav.markerCache.containsKey("ath-syntagma") }
        map.clickInfoWindow(nav.markerCache["ath-syntagma"]!!)
        assertEquals("ath-syntagma", shadowOf(nav).nextStartedActivity.getStringExtra("station_id"))
        map.gesture(CameraUpdateFactory.zoomTo(10f))
        idle()
        assertTrue(nav.markerCache.isEmpty())
    }

    @Test
    fun theCarsSocIsPolledAndWhileNotChargingFallsWithTheRoute() {
        // The car code is stored before start, so the activity polls the SoC from StubServer.
        app.getSharedPreferences("fortisi_car", 0).edit().putString("code", "CAR-1111").commit()
        val nav = navigate()
        // The first polled value is 73; after driving to geometry point 20 without charging, it
        // must have fallen below 72.
        idleUntil("the car's SoC") { nav.soc() == 73 }
        driveTo(20)
        assertTrue(nav.soc() < 72)
    }

    @Test
    fun navToABundledStationOpensNavigationWithAPlanToIt() {
        locatedAt(37.98381, 23.7275)
        // Opens the detail screen for lar-center from a set location; navigate must plan a route
        // to that station.
        val detail = Robolectric.buildActivity(StationDetailActivity::class.java,
            Intent(app, StationDetailActivity::class.java).putExtra("station_id", "lar-center")).setup().get()
        idleUntil("the station") { detail.station != null }
        detail.navigateButton.performClick()
        idleUntil("NavigationActivity") { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(NavigationActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // The request ends at the station's coordinates, and the plan's last point lies within 0.1
        // km of them.
        assertEquals(Pair(39.639, 22.4191), NavHolder.request!!.to)
        val end = NavHolder.plan!!.geometry.last()
        assertTrue(GeoUtils.haversineKm(end.first, end.second, 39.639, 22.4191) < 0.1)
        assertEquals(detail.station!!.name, NavHolder.destinationName)
    }

    @Test
    fun navToToastsWhenTheRouteFails() {
        locatedAt(37.98381, 23.7275)
        // Failing the route endpoint with 502 makes NavTo.go still return true, with the error
        // toast arriving later.
        server.fail("/fortisi/api/v1/route", 502)
        val activity = Robolectric.setupActivity(android.app.Activity::class.java)
        assertTrue(NavTo.go(activity, 39.639, 22.4191, "Λάρισα"))
        idleUntil("the error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Δεν υπολογίστηκε διαδρομή") == true }
    }
}
