/*
 * Drives the route tab of MainActivity under Robolectric against StubServer, the way a user would.
 * Most tests call routeTab() to open the tab and planTo() to type a destination, tap compute, pick
 * the first offered place and wait for result views. They then check the RouteFragment's fields,
 * the Play Services or osmdroid map, the "fortisi" preferences and what NavHolder hands to
 * NavigationActivity. The @After hook closes every screen and nulls the static holders, so each
 * test starts without a repository, cache or navigation request left by another. One test calls
 * RoutePlanner.request directly to check where a request starts and what vehicle figures it falls
 * back to.
 */
package gr.evveren.fortisi

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.charge.ChargeCache
import app.charge.Place
import app.charge.RouteOptions
import app.map.RouteFragment
import app.map.Screens
import app.map.Screens.app
import app.map.Screens.findText
import app.map.Screens.idle
import app.map.Screens.idleUntil
import app.map.Screens.texts
import app.map.Screens.views
import app.station.StationRepository
import charge.RoutePlanner
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputEditText
import gr.evveren.fortisi.RouteNavSteps.locatedAt
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.NavigationActivity
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import nav.NavHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.gms.PlayServices

/** J12: the route tab of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RouteTabTest {
    // With the app's own version published, no update dialog comes up over the tab.
    private val server = StubServer.start().reset().setVersion("3.1.4", 28)
    /**
     * Set only by routeTab(), so a test must open the tab before it reads the activity.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs after every test, passing or failing.
     */
    @After
    fun forget() {
        // Screens go first, so no open fragment is still using the holders when they are cleared
        // below.
        Screens.closeAll()
        StationRepository.instance = null
        ChargeCache.cached = null
        // These three fields carry a chosen route into NavigationActivity; a value left here would
        // look like a pending navigation to the next test.
        NavHolder.request = null; NavHolder.plan = null; NavHolder.destinationName = null
    }

    /**
     * Selecting the bottom-navigation item only queues the fragment transaction; idle() runs it so
     * the lookup by the "route" tag finds the fragment, and the cast fails the test if another
     * type sits under that tag.
     */
    private fun routeTab(): RouteFragment {
        activity = Screens.launch(MainActivity::class.java).get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_route
        idle()
        return activity.supportFragmentManager.findFragmentByTag("route") as RouteFragment
    }

    private fun choose(item: Int) {
        // The chooser appears only after the place search has answered, so the wait is needed
        // before the dialog can be read.
        idleUntil("the place chooser") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
    }

    /** Types the destination, taps "compute" and picks the first place offered. */
    private fun RouteFragment.planTo(query: String) {
        // Sets the text directly, with no typing events.
        toInput.setText(query)
        findText(requireView(), getString(R.string.route_compute))!!.performClick()
        choose(0)
        // Any child ends the wait, the error card included, which lets the server-error test use
        // this helper too.
        idleUntil("the route results") { resultsLayout.childCount > 0 }
    }

    @Test
    fun plansTwoCitiesForTheStoredVehicleAndNavigatesTheChosenAlternative() {
        // 62 kWh differs from the 60 kWh default, so the batteryKwh check below can only pass if
        // the stored vehicle was read.
        RouteNavSteps.storeVehicle(62f, 18.5f)
        locatedAt(37.98381, 23.7275)
        val tab = routeTab()
        tab.planTo("Θεσσαλονίκη")
        // More than one route is needed for the card selection and the clickable alternative lines
        // below.
        assertTrue(tab.routes.size > 1)
        assertEquals(62.0, tab.routeRequest!!.batteryKwh, 0.0)
        val shown = texts(tab.resultsLayout)
        assertTrue(shown.contains(tab.getString(R.string.route_alternatives, tab.routes.size)))
        assertTrue(shown.contains("1. " + tab.routes[0].stops[0].name))
        PlayServices.settle()
        // settle() lets pending map callbacks run, so the marker titled like the first stop of
        // route 0 is on the map before it is read.
        assertTrue(PlayServices.lastMap().markers().any { it.title == "1. " + tab.routes[0].stops[0].name })

        // The second card selects the second route; on the map the others' lines are tappable.
        tab.resultsLayout.getChildAt(2).performClick()
        // The card click has made route 1 the selected one.
        assertEquals(1, tab.selectedIndex)
        PlayServices.settle()
        val map = PlayServices.lastMap()
        val lines = map.polylines()
        // The selected route is drawn as the only non-clickable line, with one point per geometry
        // point; each other route's line is clickable and tagged with its index.
        assertEquals(tab.routes[1].geometry.size, lines.single { !it.isClickable }.points.size)
        // Tapping route 0's line selects it back, as a tap on its card would.
        map.clickPolyline(lines.single { it.isClickable && it.tag == 0 })
        assertEquals(0, tab.selectedIndex)
        // Route 1 is selected again, so navigation below must carry routes[1].
        tab.resultsLayout.getChildAt(2).performClick()

        findText(tab.requireView(), tab.getString(R.string.route_start_navigation))!!.performClick()
        // Starting navigation is asynchronous; peekNextStartedActivity waits without consuming,
        // and nextStartedActivity on the next line then takes the intent.
        idleUntil("navigation") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(NavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val chosen = tab.routes[1]
        // The plan's stops and the request's via points both match the chosen route's stops, in
        // the same order.
        assertEquals(chosen.stops.map { it.id }, NavHolder.plan!!.stops.map { it.id })
        assertEquals(chosen.stops.map { Pair(it.lat, it.lon) }, NavHolder.request!!.via)
        // The destination name is the typed query.
        assertEquals("Θεσσαλονίκη", NavHolder.destinationName)

        findText(tab.requireView(), tab.getString(R.string.route_continue))!!.performClick()
        // Continue makes the destination the origin of the next leg.
        assertEquals("Θεσσαλονίκη", tab.fromPlace!!.name)
    }

    @Test
    fun closingTheScreenWhileARouteIsPlannedOrReplannedEndsTheRequestQuietly() {
        locatedAt(37.98381, 23.7275)
        // Exceptions thrown on the main looper land in this list instead of failing the run, so a
        // crash after the screen closes shows up in the assertion at the end.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // The previous handler is put back before the assertions.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        fun closeAndWait(tab: RouteFragment, start: () -> Unit) {
            // Taken before start(): once the view is destroyed, viewLifecycleOwner throws, and
            // this job is what cancels when the view goes.
            val screenJobs = tab.viewLifecycleOwner.lifecycleScope.coroutineContext.job
            start()
            Screens.closeAll()
            // isCompleted turns true only after the scope is cancelled and its children have
            // finished.
            idleUntil("the request to end") { screenJobs.isCompleted }
        }
        // The search's plan is still on its way when the screen closes.
        routeTab().let { tab -> closeAndWait(tab) {
            // No wait for results, so the plan is still on its way when closeAll() runs.
            tab.toInput.setText("Θεσσαλονίκη"); findText(tab.requireView(), tab.getString(R.string.route_compute))!!.performClick(); choose(0)
        } }
        // The route has stops, so navigation first re-plans through them; the screen closes meanwhile.
        routeTab().let { tab ->
            tab.planTo("Θεσσαλονίκη")
            // The tap starts a re-plan through the route's stops and shows the route_replanning
            // toast checked at the end.
            closeAndWait(tab) { findText(tab.requireView(), tab.getString(R.string.route_start_navigation))!!.performClick() }
        }
        // The results are drawn again and the screen closes before their map is ready.
        routeTab().let { tab ->
            tab.planTo("Θεσσαλονίκη")
            // Draws the result views again, with a new map that is not ready yet when the screen
            // closes.
            tab.renderResults()
            Screens.closeAll()
            idle()
        }
        thread.uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
        // The replanning toast is the latest one, so the close in the third part showed no other
        // toast.
        assertEquals(app.getString(R.string.route_replanning), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutPlayServicesTheRoutesAreDrawnOnOsm() {
        // With Play Services absent, the results map is an osmdroid MapView holding one Polyline
        // overlay per route.
        PlayServices.setPresent(false)
        locatedAt(37.98381, 23.7275)
        val tab = routeTab()
        tab.planTo("Θεσσαλονίκη")
        val map = views(tab.resultsLayout).filterIsInstance<org.osmdroid.views.MapView>().single()
        assertEquals(tab.routes.size, map.overlays.filterIsInstance<org.osmdroid.views.overlay.Polyline>().size)
    }

    @Test
    fun aTwoLetterDestinationOnlyToasts() {
        val tab = routeTab()
        tab.toInput.setText("Θε")
        // The search key takes the same path as the compute button.
        tab.toInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(tab.getString(R.string.route_query_too_short), ShadowToast.getTextOfLatestToast())
        // A two-letter query is rejected before any place search, so no chooser dialog ever opens.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aServerErrorShowsTheErrorCardAndTheAppStaysUp() {
        locatedAt(37.98381, 23.7275)
        // Only the route endpoint answers 502; the place search still works, so planTo reaches the
        // chooser and then waits for the error card.
        server.fail("/api/v1/route", 502)
        val tab = routeTab()
        tab.planTo("Θεσσαλονίκη")
        // After the failure the fragment holds no routes, and the first child of the results is a
        // card with one non-blank line.
        assertTrue(tab.routes.isEmpty())
        val card = tab.resultsLayout.getChildAt(0) as MaterialCardView
        assertTrue(texts(card).single().isNotBlank())
        // The failure stays inside the tab and does not finish the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theOriginDialogSearchesTheStartAndClearsIt() {
        val tab = routeTab()
        tab.fromButton.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<TextInputEditText>().single().setText("Πάτρα")
        // The positive button starts a place search for the typed text, and choose(0) below picks
        // its first result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        choose(0)
        idle()
        assertEquals("Πάτρα", tab.fromPlace!!.name)
        // The button label follows the chosen origin.
        assertEquals(tab.getString(R.string.route_from, "Πάτρα"), tab.fromButton.text.toString())

        tab.fromButton.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button clears the origin.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertNull(tab.fromPlace)
    }

    @Test
    fun theRequestStartsAtTheOriginElseTheLastFixElseTheStoredLocation() {
        val to = Place("Λάρισα", "", 39.639, 22.4191)
        val options = RouteOptions(false, false, false, true)
        // Reads only the start point of the request built for the given origin and a fixed
        // destination.
        fun start(from: Place?) = runBlocking { RoutePlanner.request(app, from, to, 80, 50, options, null).from }
        StationRepository.getInstance(app).setLocation(38.0, 23.0)
        // With no fix and no origin, the location stored in the repository is used.
        assertEquals(Pair(38.0, 23.0), start(null))
        locatedAt(37.98381, 23.7275)
        // A last fix wins over the stored location.
        assertEquals(Pair(37.98381, 23.7275), start(null))
        // An explicit origin wins over both.
        assertEquals(Pair(38.2466, 21.7346), start(Place("Πάτρα", "", 38.2466, 21.7346)))
        // Without vehicle and car: 60 kWh, 18 kWh/100 km, 100 kW.
        val request = runBlocking { RoutePlanner.request(app, null, to, 80, 50, options, null) }
        // Neither a "fortisi_vehicle" entry nor a linked car exists in this test, so the request
        // carries these defaults.
        assertEquals(listOf(60.0, 18.0, 100.0), listOf(request.batteryKwh, request.consumption, request.carDcKw))
    }

    @Test
    fun aLinkedCarGivesTheSocAndOnRequestItsConsumption() {
        // A stored car code links a car, whose battery state the tab loads asynchronously.
        app.getSharedPreferences("fortisi_car", 0).edit().putString("code", "CAR-1111").commit()
        locatedAt(37.98381, 23.7275)
        val tab = routeTab()
        idleUntil("the car line") { tab.carLine.visibility == View.VISIBLE }
        // With the car's state of charge known, the slider is hidden and the label shows the car's
        // 73 %.
        assertEquals(View.GONE, tab.socSlider.visibility)
        assertEquals(tab.getString(R.string.home_battery_label, 73), tab.socLabel.text.toString())
        assertEquals(View.VISIBLE, tab.carConsumptionSwitch.visibility)
        tab.carConsumptionSwitch.isChecked = true
        tab.planTo("Λάρισα")
        // The request takes the car's SoC in place of the slider value.
        assertEquals(73, tab.routeRequest!!.socPercent)
        // 60 kWh × 72.5 % over the car's 281 km.
        assertEquals(60 * 0.725 / 281 * 100, tab.routeRequest!!.consumption, 0.01)
    }

    @Test
    fun theSocSliderAndTheAvoidAndPowerChipsShapeTheRequestAndTheAlertSwitchesAreStored() {
        locatedAt(37.98381, 23.7275)
        val tab = routeTab()
        val view = tab.requireView()
        (findText(view, tab.getString(R.string.route_avoid_tolls)) as Chip).isChecked = true
        (findText(view, "\u2265 100 kW") as Chip).isChecked = true
        (findText(view, tab.getString(R.string.nav_speed_cameras)) as android.widget.CompoundButton).isChecked = false
        tab.socSlider.value = 55f
        // Moving the slider updates the label at once.
        assertEquals(tab.getString(R.string.route_which, 55), tab.socLabel.text.toString())
        val prefs = app.getSharedPreferences("fortisi", 0)
        // The chip and switch states are written to the "fortisi" preferences as soon as they
        // change, before any planning.
        assertTrue(prefs.getBoolean("route_avoid_tolls", false))
        assertFalse(prefs.getBoolean("nav_cameras", true))
        tab.planTo("Λάρισα")
        assertTrue(tab.routeRequest!!.options.avoidTolls)
        // The "≥ 100 kW" chip becomes a 100 kW minimum charging power in the request.
        assertEquals(100, tab.routeRequest!!.minKw)
        assertEquals(55, tab.routeRequest!!.socPercent)
        // The returned route carries the tag for avoiding tolls, the option set by the tolls chip.
        assertTrue(tab.routes[0].tags.contains("χωρίς διόδια"))
    }
}
