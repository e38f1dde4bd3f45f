/*
 * Runs FortisiCarService's car session under Robolectric on the androidx car app test host, with
 * StubServer answering station requests. startRows() creates the session, moves it to CREATED,
 * resumes the screen on top of the ScreenManager and waits for the first returned ListTemplate,
 * whose rows the tests read. The station list depends on the "last_location" preference that
 * storeLocation() writes; the tests check that the nearest stations come first and a row click
 * starts navigation, that no location gives no rows, and that the stored vehicle and the app's
 * search query filter the list. The last test runs ScreenRefreshCoroutine on a created but not
 * started screen to check that it stores new stations without returning a template.
 */
package gr.evveren.fortisi.car

import android.content.Context
import android.content.Intent
import androidx.car.app.CarContext
import androidx.car.app.OnDoneCallback
import androidx.car.app.ScreenManager
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.TestCarContext
import androidx.lifecycle.Lifecycle
import app.car.snapshot.ScreenRefreshCoroutine
import app.car.snapshot.StationsScreen
import app.map.Screens
import app.maps.AppState
import app.station.StationRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

/** Android Auto: the service's session on the app-testing car host, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FortisiCarServiceTest {
    private val server = StubServer.start().reset()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One test car context per test instance; its started intents are read by the navigation
     * check.
     */
    private val car = TestCarContext.createCarContext(app)

    @After
    fun forgetRepository() {
        // Clears the repository, so a search query or stations from one test stay out of the next.
        StationRepository.instance = null
    }

    /**
     * Stored as "lat,lon" text under "last_location".
     */
    private fun storeLocation() =
        app.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putString("last_location", "38.0,23.78").commit()

    /** Starts the service's session as the car host does and returns its rows once the stations screen has drawn them. */
    private fun startRows(): List<Row> {
        val session = Robolectric.setupService(FortisiCarService::class.java).onCreateSession()
        // CREATED is enough for the session to push its first screen onto the ScreenManager.
        SessionController(session, car, Intent()).moveToState(Lifecycle.State.CREATED)
        val screen = ScreenController(car.getCarService(ScreenManager::class.java).top).moveToState(Lifecycle.State.RESUMED)
        // Rows are loaded asynchronously, so the first template is awaited.
        Screens.idleUntil("the stations screen") { screen.templatesReturned.isNotEmpty() }
        return (screen.templatesReturned.last() as ListTemplate).singleList!!.items.map { it as Row }
    }

    private val Row.name get() = title.toString()
    /**
     * Each row has one text line, the free count.
     */
    private val Row.free get() = texts.single().toString()

    @Test
    fun listsTheNearestStationsFirstAndARowStartsNavigation() {
        storeLocation()
        val rows = startRows()

        assertEquals(listOf("Σύνταγμα", "Κηφισιά Πλατεία", "Πειραιάς Λιμάνι"), rows.take(3).map { it.name })
        // Nearest first: the three Athens stations nearest the stored 38.0, 23.78 lead the list of
        // 20 rows.
        assertEquals(20, rows.size)
        // No stored vehicle: only the CCS2 points count (Κηφισιά's 22 kW Type 2 point is out of order anyway).
        assertEquals(listOf("0/0 ελεύθερα", "2/2 ελεύθερα"), rows.take(2).map { it.free })

        // The click goes through the row's delegate, with a callback that does nothing.
        rows[1].onClickDelegate!!.sendClick(object : OnDoneCallback {})
        Screens.idle()
        val navigate = car.startCarAppIntents.single()
        assertEquals(CarContext.ACTION_NAVIGATE, navigate.action)
        // The navigate intent carries the Κηφισιά station's coordinates as a geo URI.
        assertEquals("geo:38.074,23.811", navigate.dataString)
    }

    @Test
    fun withoutALocationTheListIsEmpty() {
        // With no stored location the screen still returns a template, but its list has no rows.
        assertTrue(startRows().isEmpty())
    }

    @Test
    fun theStoredVehiclesConnectorAndTheSearchInTheAppChooseWhatIsShown() {
        storeLocation()
        app.getSharedPreferences("fortisi_vehicle", Context.MODE_PRIVATE).edit()
            .putFloat("battery_kwh", 52f).putString("connector", "T2").commit()
        // The search query set in the app's repository also filters the car list.
        AppState.repository().searchQuery = "κηφισια"
        val rows = startRows()

        assertEquals(listOf("Κηφισιά Πλατεία"), rows.map { it.name })
        // Κηφισιά's one Type 2 point is out of order, so none of one is free.
        assertEquals("0/1 ελεύθερα", rows.single().free)
    }

    @Test
    fun aStoppedScreenKeepsTheNewListWithoutRedrawing() {
        storeLocation()
        val screen = StationsScreen(car)
        val controller = ScreenController(screen).moveToState(Lifecycle.State.CREATED)
        // Runs a refresh in place, blocking until it ends.
        runBlocking { ScreenRefreshCoroutine(car, screen).run() }

        assertEquals("Σύνταγμα", screen.stations.first().name)
        // The screen has its new stations, but a screen that was never started returns no
        // template.
        assertTrue(controller.templatesReturned.isEmpty())
    }
}
