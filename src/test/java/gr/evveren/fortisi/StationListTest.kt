/*
 * Drives the station list tab of MainActivity and its favourites view through real views under
 * Robolectric, with StubServer answering the station API. listTab() launches the activity, waits
 * until the repository's startup refresh has ended in success or error, switches to the list tab
 * and waits for rows. row() scrolls the RecyclerView so the row's holder exists before a test
 * clicks inside it. Tests check row texts, started intents, the favourites tab, pull-to-refresh
 * and the empty state, and @After clears the repository and NavHolder so none of them sees
 * another's state.
 */
package gr.evveren.fortisi

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.map.Screens
import app.map.Screens.findText
import app.map.Screens.idleUntil
import app.map.StationListFragment
import app.maps.AppState
import app.station.StationRepository
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.NavigationActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import nav.NavHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The list tab of MainActivity and its favourites view, as a user works them. */
@RunWith(RobolectricTestRunner::class)
class StationListTest {
    /**
     * A fresh server per test instance, reset so stations added by one test are gone in the next.
     */
    private val server = StubServer.start().reset()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetRepository() {
        Screens.closeAll()
        StationRepository.instance = null
        NavHolder.plan = null
        NavHolder.request = null
    }

    /** MainActivity started on the list tab, its startup refresh done (or failed). */
    private fun listTab(): Pair<MainActivity, StationListFragment> {
        val main = Screens.launch(MainActivity::class.java).get()
        // Either condition ends the wait, since some tests make the server fail and the refresh
        // then ends with lastError set.
        idleUntil("startup refresh") { AppState.repository().lastRefresh > 0 || AppState.repository().lastError != null }
        main.findViewById<View>(R.id.nav_list).performClick()
        val list = main.supportFragmentManager.findFragmentByTag("list") as StationListFragment
        // The adapter fills after the tab opens, so its rows are awaited before any id is read.
        idleUntil("rows") { list.adapter.itemCount > 0 }
        return main to list
    }

    /**
     * Ids in the order the adapter currently shows them.
     */
    private fun StationListFragment.ids() = adapter.currentList.map { it.id }

    private fun StationListFragment.row(id: String): View {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvStations)
        val position = ids().indexOf(id)
        // RecyclerView binds holders only for laid-out positions, so the row is scrolled into view
        // and then awaited.
        rv.scrollToPosition(position)
        idleUntil("row $id") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun rowsShowTheBundledStationsInTheChosenOrder() {
        // With the station API failing, the rows come from the stations bundled with the app.
        server.fail("/fortisi/api/v1/", 503)
        app.getSharedPreferences("fortisi", 0).edit().putString("sort_order", "NAME").apply()
        val (main, list) = listTab()
        // The expected order is what the NAME sort stored in "sort_order" produces for these
        // twelve stations.
        assertEquals(listOf("vol-port", "her-airport", "her-center", "ioa-lake", "thes-kalamaria", "lar-center", "ath-marousi",
            "pat-center", "pat-port", "ath-piraeus", "thes-aristotelous", "ath-syntagma"), list.ids())
        assertEquals("12 σταθμοί · τα φίλτρα μπορεί να κρύβουν σταθμούς", list.countText.text.toString())
        val row = list.row("ath-syntagma")
        assertEquals("Σύνταγμα", row.findViewById<TextView>(R.id.station_title).text)
        assertEquals("Αμαλίας 4, Αθήνα", row.findViewById<TextView>(R.id.station_address).text)
        // The price uses a comma as decimal separator.
        assertEquals("0,59 €/kWh", row.findViewById<TextView>(R.id.station_price).text)
        assertEquals("DC + AC", row.findViewById<TextView>(R.id.station_primary_text).text)
        row.performClick()
        // nextStartedActivity consumes the intent the row click started.
        val details = shadowOf(main).nextStartedActivity
        assertEquals(StationDetailActivity::class.java.name, details.component?.className)
        assertEquals("ath-syntagma", details.getStringExtra("station_id"))
    }

    @Test
    fun aFavouriteStarredInTheListIsInTheFavouritesTab() {
        val (main, list) = listTab()
        // Any station will do; the third is taken.
        val id = list.ids()[2]
        list.row(id).findViewById<View>(R.id.btn_favorite_action).performClick()
        idleUntil("starred row") {
            // The star's state is saved asynchronously, so the wait ends only when the rebound
            // row's button offers removal instead.
            list.row(id).findViewById<View>(R.id.btn_favorite_action).contentDescription == app.getString(R.string.favorite_remove)
        }
        main.findViewById<View>(R.id.nav_dashboard).performClick()
        var card: View = findText(main.findViewById<View>(R.id.fragmentContainer)!!, app.getString(R.string.home_shortcut_favorites))!!
        // The shortcut's text sits inside its clickable container, so the loop climbs parents
        // until it reaches a clickable view.
        while (!card.isClickable) card = card.parent as View
        card.performClick()
        val favourites = main.supportFragmentManager.findFragmentByTag("favorites") as StationListFragment
        // The favourites tab reuses StationListFragment and should hold only the starred station.
        idleUntil("favourites") { favourites.ids() == listOf(id) }
    }

    @Test
    fun pullToRefreshBringsAStationAddedOnTheServer() {
        val (_, list) = listTab()
        // Added after the startup refresh, so only a new refresh can bring it into the list.
        server.addStation(KAVALA)
        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val t = SystemClock.uptimeMillis()
        // Every event shares one down and event time, at the horizontal middle of the layout.
        fun touch(action: Int, y: Int) = swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, swipe.width / 2f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 5)
        // Moves from y 20 to 1500 in steps of 40, 38 events in all, far enough to trigger the
        // refresh.
        for (y in 20..1500 step 40) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 1500)
        assertTrue(swipe.isRefreshing)
        // The spinner calls the list's listener when its animation ends, which Robolectric does not report to it.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both must hold: the new station is listed and the list has stopped the spinner.
        idleUntil("the new station, spinner stopped") { "kavala" in list.ids() && !swipe.isRefreshing }
    }

    @Test
    fun shareSendsAChooserWithTheStationsText() {
        val (main, list) = listTab()
        list.row("ath-syntagma").findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Name, address and coordinates on three lines.
        assertEquals("Σύνταγμα\nΒασιλίσσης Αμαλίας 2, Αθήνα\n37.9755, 23.7348", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun navigateStartsTheInAppRoute() {
        // A fix is present, so the map button can start in-app navigation.
        Screens.fixAt(37.98381, 23.7275)
        val (main, list) = listTab()
        list.row("patra").findViewById<View>(R.id.btn_map).performClick()
        idleUntil("navigation screen") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(NavigationActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The destination name handed to navigation joins the city and the station name.
        assertEquals("Πάτρα Πλατεία Γεωργίου", NavHolder.destinationName)
    }

    @Test
    fun noMatchingStationShowsTheEmptyText() {
        val (main, list) = listTab()
        main.searchInput.setText("zzzz")
        idleUntil("empty list") { list.adapter.itemCount == 0 }
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(app.getString(R.string.list_not_cached), list.requireView().findViewById<TextView>(R.id.emptyText).text)
        // The count line uses the plural resource for zero.
        assertEquals(app.resources.getQuantityString(R.plurals.list_count, 0, "0", "20"), list.countText.text)
    }

    private companion object {
        /**
         * A station that StubServer serves only after addStation: one available 50 kW DC EVSE with
         * a CCS2 connector.
         */
        const val KAVALA = """{"id":"kavala","name":"Καβάλα","city":"Καβάλα","lat":40.9396,"lon":24.4069,"has_dynamic":true,""" +
            """"evses":[{"id":"GR*T*1","status":"AVAILABLE","power_kw":50,"connectors":[{"standard":"CCS2","power_type":"DC","power_kw":50}]}]}"""
    }
}
