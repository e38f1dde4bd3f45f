/*
 * Tests the dashboard tab, HomeFragment in MainActivity, with the repository loaded and refreshed
 * from StubServer before each test. The tests cover the nearest-station cards and their order,
 * recent stations, the car card, the nearby DC shortcut, a stale or missing fix, and how often the
 * car is read. Positions are set through the shadow LocationManager, and activities start through
 * Screens, so closeAll destroys them afterwards. After each test the repository and ChargeCache
 * are cleared so no state carries over. Card order is read from the dashboard's text views,
 * keeping only texts that equal a station name.
 */
package app.map

import android.content.ComponentName
import android.location.LocationManager
import app.charge.ChargeCache
import app.station.SortOrder
import app.station.Station
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** The dashboard tab (J1, J6) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Lets tests change EVSE status and car data on StubServer between steps.
     */
    private val server = StubServer.start().reset()
    private val app get() = Screens.app

    @After
    fun forget() {
        Screens.closeAll()
        StationRepository.instance = null
        // ChargeCache is a singleton too; a car cached by one test would otherwise answer the next
        // test's fetch.
        ChargeCache.cached = null
    }

    private fun MainActivity.home() = supportFragmentManager.findFragmentByTag("dashboard") as HomeFragment
    private fun MainActivity.shows(text: String) = Screens.texts(home().content).any { it.contains(text) }

    /** The names of the dashboard's station cards, in order. */
    private fun MainActivity.stationNames(): List<String> {
        // Names of every station in the snapshot; only texts equal to one of them count as cards,
        // so other labels drop out while the on-screen order is kept.
        val names = home().getRepository().snapshot.stations.filterIsInstance<Station>().map { it.name }.toSet()
        return Screens.texts(home().content).filter { it in names }
    }

    @Before
    fun freshData() {
        // The data is ready before MainActivity starts, so its start-up needs no refresh.
        Screens.freshData()
    }

    private fun startAtPatras(): ActivityController<MainActivity> {
        // Grants permission, turns both providers on and sets a fresh GPS fix here; startMain also
        // marks today's update check as done.
        Screens.fixAt(38.25, 21.73)
        return Screens.startMain()
    }

    @Test
    fun nearestStationsFollowTheLastFixThoseWithAFreePointFirst() {
        val main = startAtPatras().get()
        Screens.idleUntil { main.stationNames().isNotEmpty() }
        // The five stations nearest the fix, with those that have a free point placed first.
        assertEquals(listOf("Πάτρα Πλατεία Γεωργίου", "Αίγιο", "Ξυλόκαστρο", "Λαμία Πλατεία Ελευθερίας", "Τρίπολη"), main.stationNames())
        assertEquals("38.25,21.73", app.getSharedPreferences("fortisi", 0).getString("last_location", null))

        // Both points of the nearest station taken: it follows the ones with a free point.
        server.setEvseStatus("patra", "GR*JLT*E1501", "CHARGING")
        // The refresh is run by hand to pick up the changed status; going to the list tab and back
        // makes the dashboard build its cards again.
        runBlocking { main.home().getRepository().refresh(false) }
        main.selectTab(R.id.nav_list)
        main.selectTab(R.id.nav_dashboard)
        // Patra moves to the end even though it is still the nearest, because none of its points
        // is free.
        Screens.idleUntil { main.stationNames().lastOrNull() == "Πάτρα Πλατεία Γεωργίου" }
        assertEquals(listOf("Αίγιο", "Ξυλόκαστρο", "Λαμία Πλατεία Ελευθερίας", "Τρίπολη", "Πάτρα Πλατεία Γεωργίου"), main.stationNames())
    }

    @Test
    fun aTappedCardOpensItsStationWhichIsThenARecentUntilCleared() {
        val controller = startAtPatras()
        val main = controller.get()
        Screens.idleUntil { main.shows("Αίγιο") }
        Screens.click(main.home().content, "Αίγιο")
        // A card tap starts StationDetailActivity with the station id in the station_id extra.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ComponentName(app, StationDetailActivity::class.java), opened.component)
        assertEquals("aigio", opened.getStringExtra("station_id"))

        // MainActivity is paused and stopped while the detail screen runs, then restarted as when
        // the user comes back, and only then shows the recents section.
        controller.pause().stop()
        Screens.launch(StationDetailActivity::class.java, opened)
        controller.restart().start().resume()
        val recents = app.getString(R.string.home_recent)
        Screens.idleUntil { main.shows(recents) }
        val texts = Screens.texts(main.home().content)
        // The recent station's name sits two text views after the section heading.
        assertEquals("Αίγιο", texts[texts.indexOf(recents) + 2])

        // Clearing removes the section and deletes recent_stations from the preferences.
        Screens.click(main.home().content, app.getString(R.string.home_clear_recents))
        assertFalse(main.shows(recents))
        assertNull(app.getSharedPreferences("fortisi", 0).getString("recent_stations", null))
    }

    @Test
    fun carCardShowsAKnownCarsStateAndReportsAWrongCode() {
        val main = startAtPatras().get()
        val carTitle = app.getString(R.string.car_title)
        // With no car code saved, the card asks for a car to be linked.
        Screens.idleUntil { main.shows(app.getString(R.string.car_not_linked)) }

        Screens.click(main.home().content, carTitle)
        Screens.enterCarCode("CAR-2222")
        // For CAR-2222 the server answers 35% and charging; the card line combines charge, range
        // and charging state.
        Screens.idleUntil { main.shows("35% · 142 km · φορτίζει") }
        assertEquals(app.getString(R.string.main_vehicle_reset_known, 35), ShadowToast.getTextOfLatestToast())

        Screens.click(main.home().content, carTitle)
        Screens.enterCarCode("CAR-0000")
        // A wrong code brings a toast, leaves no code stored in fortisi_car, and the card returns
        // to not linked.
        Screens.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.main_car_summary_bad_code) }
        assertNull(app.getSharedPreferences("fortisi_car", 0).getString("code", null))
        Screens.idleUntil { main.shows(app.getString(R.string.car_not_linked)) }
    }

    @Test
    fun nearbyDcShortcutFiltersTheListToFreeDcPointsWithin10Km() {
        val main = startAtPatras().get()
        Screens.idleUntil { main.stationNames().isNotEmpty() }
        Screens.click(main.home().content, app.getString(R.string.home_shortcut_nearby_dc))

        // The shortcut stores its filters and sort order (DC only, available only, at most 10 km,
        // by distance) and then switches to the list tab.
        val filters = main.home().getRepository().loadFilters()
        assertTrue(filters.dc && !filters.ac && filters.onlyAvailable)
        assertEquals(10, filters.maxDistanceKm)
        assertEquals(SortOrder.DISTANCE, main.home().getRepository().loadSortOrder())
        assertEquals(R.id.nav_list, main.bottomNav.selectedItemId)
        assertTrue(main.findVisibleFragment() is StationListFragment)
    }

    @Test
    fun aFixOlderThanTenMinutesGivesWayToACurrentOne() {
        // An 11-minute-old network fix counts as too old, so the dashboard shows no location until
        // a new fix arrives.
        Screens.fixAt(38.25, 21.73, ageMs = 11 * 60_000, provider = LocationManager.NETWORK_PROVIDER)
        val main = Screens.startMain().get()
        Screens.idleUntil { main.shows(app.getString(R.string.home_no_location)) }
        // Lets pending start-up work finish before the new fix is simulated.
        Screens.wait(Duration.ZERO)
        // A current GPS fix makes Καλαμαριά the first card, and the fix is stored as the last
        // location.
        shadowOf(Screens.locationManager).simulateLocation(Screens.fix(40.58, 22.95))
        Screens.idleUntil { main.stationNames().firstOrNull() == "Καλαμαριά" }
        assertEquals("40.58,22.95", app.getSharedPreferences("fortisi", 0).getString("last_location", null))
    }

    @Test
    fun withoutLocationPermissionTheStoredPositionIsUsed() {
        // No permission is granted here, so the stored last_location is the only position the
        // dashboard has.
        app.getSharedPreferences("fortisi", 0).edit().putString("last_location", "40.58,22.95").apply()
        val main = Screens.startMain().get()
        Screens.idleUntil { main.stationNames().isNotEmpty() }
        assertEquals("Καλαμαριά", main.stationNames().first())
    }

    @Test
    fun carIsReadAgainEveryFiveMinutesAndEveryMinuteWhileCharging() {
        // A saved code makes the dashboard read the car at start; the first reading for CAR-1111
        // shows 72%.
        app.getSharedPreferences("fortisi_car", 0).edit().putString("code", "CAR-1111").apply()
        val main = startAtPatras().get()
        Screens.idleUntil { main.shows("Αυτοκίνητο: 72%") }
        // Changes the car on the server; charging is true, so the one-minute interval applies once
        // a read has seen it.
        fun car(soc: Int) = server.setCar("CAR-1111", """{"battery_kwh": 64, "consumption": 16.5, "soc": $soc, "charging": true}""")

        // The wall clock stands still while the looper's runs on: the 50-s cache is dropped by hand.
        car(60)
        ChargeCache.cached = null
        // After 61 s the card still shows 72%, so the reading that showed 72% had set the
        // five-minute interval.
        Screens.wait(Duration.ofSeconds(61))
        assertTrue(main.shows("Αυτοκίνητο: 72%"))
        // About five minutes have now passed since the last read, so the car is read again and
        // shows 60%.
        Screens.wait(Duration.ofMinutes(4))
        Screens.idleUntil { main.shows("Αυτοκίνητο: 60%") }

        car(65)
        ChargeCache.cached = null
        // The last read reported charging, so the next one comes after a minute and shows 65%.
        Screens.wait(Duration.ofSeconds(61))
        Screens.idleUntil { main.shows("Αυτοκίνητο: 65%") }
    }
}
