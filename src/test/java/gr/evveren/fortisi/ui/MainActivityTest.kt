/*
 * Robolectric tests use MainActivity as a user would, over StubServer: the tabs and their
 * fragments, the stale-data banner, search with its debounce, the filter chips, the filter sheet,
 * the sort dialog and the menu. The `launch()` helper waits until the start-up load and refresh
 * have settled. The `tab`, `menu`, `toast`, `shownIds` and `sheet` helpers each pair a user action
 * with the idling it needs before anything can be asserted. The tests share the repository from
 * AppState, the "fortisi" preferences and the server. After each test, the screens are closed and
 * the repository singleton is dropped.
 */
package gr.evveren.fortisi.ui

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import android.widget.TextView
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.charge.TimestampFormat
import app.format.StationFormatter
import app.map.FilterFragment
import app.map.HomeFragment
import app.map.MainScreenAction
import app.map.RouteFragment
import app.map.Screens
import app.map.Screens.idle
import app.map.Screens.idleUntil
import app.map.Screens.texts
import app.map.SettingsFragment
import app.map.StationListFragment
import app.map.StationsMapFragment
import app.maps.AppState
import app.station.SortOrder
import app.station.StationRepository
import app.station.searchStations
import gr.evveren.fortisi.R
import gr.evveren.fortisi.widget.NearbyWidget
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.gms.PlayServices

/** The main screen as a user drives it, over the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = StubServer.start().reset()
    private val app get() = RuntimeEnvironment.getApplication()
    private val repo get() = AppState.repository()
    /**
     * `launch()` sets this field; only the start-up test uses it to drive the lifecycle.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun forgetRepository() {
        Screens.closeAll()
        StationRepository.instance = null
    }

    /** Launches the main screen and waits for the start-up load and refresh. */
    private fun launch(): MainActivity {
        controller = Screens.launch(MainActivity::class.java)
        idleUntil("the start-up refresh") {
            // 600 seconds is the ten-minute freshness limit. A failed refresh sets `lastError`
            // instead, so the wait also ends when the server is made to fail.
            repo.snapshot != null && !repo.refreshing.get() && (repo.getSnapshotAgeSeconds() <= 600 || repo.lastError != null)
        }
        return controller.get()
    }

    private fun MainActivity.tab(navId: Int): Fragment {
        // Setting the selected item runs the bottom navigation listener, which swaps the visible
        // fragment once idle; the `!!` fails the test if no fragment is visible.
        bottomNav.selectedItemId = navId
        idle()
        return findVisibleFragment()!!
    }

    private fun toast(action: () -> Unit): String {
        // The reset keeps a toast from an earlier step from satisfying the wait; the helper
        // returns the first toast that appears after `action`.
        ShadowToast.reset()
        action()
        idleUntil("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * `performIdentifierAction` returns true only when the item was handled, so a hidden or
     * unhandled menu item fails the test here.
     */
    private fun MainActivity.menu(itemId: Int) = assertTrue(toolbar.menu.performIdentifierAction(itemId, 0))

    private fun MainActivity.shownIds(): List<String> {
        val list = findVisibleFragment() as StationListFragment
        // The adapter's list fills after the fragment receives its data, so the helper waits for
        // it; a filter that matches nothing would make this wait time out.
        idleUntil("the list") { list.adapter.currentList.isNotEmpty() }
        return list.adapter.currentList.map { it.id }
    }

    private fun visible(view: View) = view.visibility == View.VISIBLE

    @Test
    fun eachTabShowsItsFragmentAndOnlyMapAndListShowTheFilters() {
        // The OSM engine is stored before launch, so the map tab is built with it.
        app.getSharedPreferences("fortisi", 0).edit().putString("map_engine", "osm").apply()
        val activity = launch()
        val dashboard = activity.findVisibleFragment()
        assertTrue(dashboard is HomeFragment)
        // On the dashboard both the quick-filter bar and the filters menu item are hidden.
        assertFalse(visible(activity.findViewById(R.id.quickFilters)) || activity.toolbar.menu.findItem(R.id.action_filters).isVisible)
        assertTrue(activity.toolbar.menu.findItem(R.id.action_about).isVisible)
        assertTrue(activity.tab(R.id.nav_map) is StationsMapFragment)
        assertTrue(visible(activity.findViewById(R.id.quickFilters)) && activity.toolbar.menu.findItem(R.id.action_filters).isVisible)
        val list = activity.tab(R.id.nav_list) as StationListFragment
        assertFalse(list.requireArguments().getBoolean("favorites_only"))
        assertTrue(activity.tab(R.id.nav_route) is RouteFragment)
        assertTrue(activity.tab(R.id.nav_profile) is SettingsFragment)
        // Going back to the dashboard reuses the first fragment instance, and the list tab is
        // hidden rather than removed.
        assertSame(dashboard, activity.tab(R.id.nav_dashboard))
        assertTrue(list.isHidden)

        // This action opens a second StationListFragment with `favorites_only` set and the
        // favourites title; selecting the list tab then brings back the original list and the app
        // name.
        MainScreenAction(dashboard as HomeFragment, 5).invoke()
        idle()
        val favorites = activity.findVisibleFragment() as StationListFragment
        assertTrue(favorites.requireArguments().getBoolean("favorites_only"))
        assertEquals(app.getString(R.string.tab_favorites), activity.toolbar.title)
        activity.selectTab(R.id.nav_list)
        assertSame(list, activity.findVisibleFragment())
        assertEquals(app.getString(R.string.app_name), activity.toolbar.title)
    }

    @Test
    fun startLoadsRefreshesOldDataChecksForUpdatesDailyAndRefreshesEveryTenMinutes() {
        // A device location is fixed before launch, for the start-up code to use.
        Screens.fixAt(37.9838, 23.7275)
        val activity = launch()
        assertNotNull(repo.findStation("thiva"))
        // The banner and the update offer follow work on other threads: each is waited for itself.
        idleUntil("the banner hidden by the refresh") { !visible(activity.banner) }
        idleUntil("the update offer") { ShadowDialog.getLatestDialog() != null }
        val update = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(update.isShowing)
        update.dismiss()

        // Stopping and restarting the screen runs the start-up checks again. The update offer is
        // daily, so the last dialog is still the one dismissed above, while the refresh schedule
        // keeps running.
        controller.pause().stop()
        controller.start().resume()
        server.addStation("""{"id":"omonoia","name":"Ομόνοια","lat":37.9841,"lon":23.7281,"has_dynamic":true,"evses":[]}""")
        // Advancing the clock ten minutes triggers the periodic refresh, which picks up the
        // station added to the server after launch.
        idle(10 * 60_000)
        idleUntil("the periodic refresh on the dashboard") { "Ομόνοια" in texts(activity.findVisibleFragment()!!.requireView()) }
        assertSame(update, ShadowDialog.getLatestDialog())
    }

    @Test
    fun bannerShowsStaleThenFreshThenFailedThenNoDataAndItsButtonRefreshes() {
        // With the API failing, the start-up refresh fails and the banner shows the age of the
        // bundled snapshot.
        server.fail("/fortisi/api/v1/", 500)
        val activity = launch()
        val age = StationFormatter.formatAge(app, repo.getSnapshotAgeSeconds())
        assertEquals(app.getString(R.string.stale_banner, age), activity.bannerText.text)
        assertTrue(visible(activity.banner) && visible(activity.bannerAction))

        // Code 0 lets the path succeed again, as the refresh_updated toast below shows.
        server.fail("/fortisi/api/v1/", 0)
        // Binding widget id 7 means a successful refresh should broadcast
        // `ACTION_APPWIDGET_UPDATE` naming that id.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, ComponentName(app, NearbyWidget::class.java))
        assertEquals(app.getString(R.string.refresh_updated), toast {
            activity.bannerAction.performClick()
            // These run synchronously right after the click, before the toast wait idles, so they
            // see the in-progress state: refreshing text and a disabled button.
            assertEquals(app.getString(R.string.banner_refreshing), activity.bannerText.text)
            assertFalse(activity.bannerAction.isEnabled)
        })
        assertFalse(visible(activity.banner))
        assertTrue(activity.bannerAction.isEnabled)
        // `single` also proves that exactly one widget update broadcast was sent.
        val told = shadowOf(app).broadcastIntents.single { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertArrayEquals(intArrayOf(7), told.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))

        server.fail("/fortisi/api/v1/", 500)
        assertEquals(app.getString(R.string.refresh_failed), toast { activity.menu(R.id.action_refresh) })
        val time = TimestampFormat.formatTimestamp(repo.snapshot.generatedAt)
        // After a failed refresh the banner names the time of the snapshot that is still shown.
        assertEquals(app.getString(R.string.refresh_failed_showing, time), activity.bannerText.text)

        // Clearing the snapshot and calling `onUpdated` directly gives the no-data banner with a
        // retry button.
        repo.snapshot = null
        activity.onUpdated()
        assertEquals(app.getString(R.string.banner_no_data), activity.bannerText.text)
        assertEquals(app.getString(R.string.retry), activity.bannerAction.text)
    }

    @Test
    fun typedNameNarrowsTheListAfterTheDebounce() {
        val activity = launch()
        activity.tab(R.id.nav_list)
        activity.searchInput.setText("Βόλος")
        // At 100 ms the query is still empty, and at 220 ms in total it is set. This places the
        // debounce somewhere between 100 and 220 ms.
        idle(100)
        assertEquals("", repo.searchQuery)
        idle(120)
        assertEquals("Βόλος", repo.searchQuery)
        idleUntil("the narrowed list") { activity.shownIds() == listOf("volos") }
    }

    @Test
    fun chipsChangeTheStoredFiltersAndTheirCount() {
        val activity = launch()
        activity.tab(R.id.nav_list)
        fun filters() = repo.loadFilters()

        // AC and DC act as a pair: DC alone, then AC alone, and a second AC click turns both back
        // on, with the AC chip unchecked.
        activity.chipDc.performClick()
        assertTrue(filters().dc && !filters().ac && activity.chipDc.isChecked && !activity.chipAc.isChecked)
        activity.chipAc.performClick()
        assertTrue(filters().ac && !filters().dc && activity.chipAc.isChecked)
        activity.chipAc.performClick()
        assertTrue(filters().ac && filters().dc && !activity.chipAc.isChecked)
        activity.chipPower.performClick()
        // The power chip sets a minimum of 50 kW.
        assertEquals(50, filters().minPowerKw)
        activity.chipAvailable.performClick()
        assertTrue(filters().onlyAvailable && activity.chipAvailable.isChecked)
        // The count is 2 for power and availability; with both AC and DC on, the charge type
        // counts as no filter.
        assertEquals(app.getString(R.string.chip_filters, 2), activity.chipFilters.text)
        assertTrue(visible(activity.chipClear))
        // Filters set by chips alone leave the summary line hidden.
        assertFalse(visible(activity.filterSummary))

        // Without a known location the distance chip only shows a toast and leaves the distance at
        // 0; once a location is set it applies 10 km.
        assertEquals(app.getString(R.string.nearby_needs_location), toast { activity.chipDistance.performClick() })
        assertEquals(0, filters().maxDistanceKm)
        repo.setLocation(37.9755, 23.7348)
        activity.chipDistance.performClick()
        assertEquals(10, filters().maxDistanceKm)

        activity.chipClear.performClick()
        assertTrue(filters().isDefault && !visible(activity.chipClear))
        assertEquals(app.getString(R.string.chip_filters, 0), activity.chipFilters.text)
    }

    private fun MainActivity.sheet(): View {
        idle()
        // The idle lets the fragment transaction commit before the sheet is looked up by its
        // "filters" tag.
        return (supportFragmentManager.findFragmentByTag("filters") as FilterFragment).requireView()
    }

    @Test
    fun filterSheetResultUpdatesTheChipsTheSummaryAndTheList() {
        val activity = launch()
        activity.tab(R.id.nav_list)
        activity.chipFilters.performClick()
        // Spinner position 2 is CCS2, as the stored filter below shows.
        activity.sheet().findViewById<Spinner>(R.id.spinner_standard).setSelection(2)
        activity.sheet().findViewById<View>(R.id.btn_apply).performClick()
        idle()

        assertEquals("CCS2", repo.loadFilters().standard)
        assertNull(activity.supportFragmentManager.findFragmentByTag("filters"))
        assertEquals(app.getString(R.string.chip_filters, 1), activity.chipFilters.text)
        val summary = app.getString(R.string.filter_summary, "CCS2") + " · " + app.getString(R.string.filter_summary_edit)
        assertEquals(summary, activity.filterSummary.text.toString())
        // Every station still listed must offer CCS2.
        idleUntil("the CCS2 list") { activity.shownIds().all { repo.findStation(it)!!.standards.contains("CCS2") } }

        activity.filterSummary.performClick()
        // Opening the sheet from the summary restores the stored choice.
        assertEquals(2, activity.sheet().findViewById<Spinner>(R.id.spinner_standard).selectedItemPosition)
        activity.sheet().findViewById<View>(R.id.btn_reset).performClick()
        idle()
        assertTrue(repo.loadFilters().isDefault && !visible(activity.filterSummary))
    }

    @Test
    fun filterSheetRefusesNoChargeTypeAndABadPriceRangeAndLabelsItsSliders() {
        val activity = launch()
        activity.menu(R.id.action_filters)
        val sheet = activity.sheet()
        sheet.findViewById<Slider>(R.id.power_slider).value = 50f
        // Each slider updates its label as it moves: 50 kW as a string, 12 km as a number.
        assertEquals(app.getString(R.string.filter_power_min, "50"), sheet.findViewById<TextView>(R.id.power_value).text)
        sheet.findViewById<Slider>(R.id.distance_slider).value = 12f
        assertEquals(app.getString(R.string.filter_distance_km, 12), sheet.findViewById<TextView>(R.id.distance_value).text)

        sheet.findViewById<CheckBox>(R.id.check_ac).isChecked = false
        sheet.findViewById<CheckBox>(R.id.check_dc).isChecked = false
        // With neither charge type checked, Apply shows a toast and saves nothing.
        assertEquals(app.getString(R.string.filter_select_type), toast { sheet.findViewById<View>(R.id.btn_apply).performClick() })
        sheet.findViewById<CheckBox>(R.id.check_dc).isChecked = true
        // Prices use a decimal comma; a minimum of 0,50 above a maximum of 0,35 puts an error on
        // the max field and keeps the stored filters at their defaults.
        sheet.findViewById<TextView>(R.id.min_price_input).text = "0,50"
        sheet.findViewById<TextView>(R.id.max_price_input).text = "0,35"
        sheet.findViewById<View>(R.id.btn_apply).performClick()
        assertEquals(app.getString(R.string.filter_price_range), sheet.findViewById<TextInputLayout>(R.id.max_price_layout).error)
        assertTrue(repo.loadFilters().isDefault)

        sheet.findViewById<TextView>(R.id.max_price_input).text = "0,6"
        // A valid range saves every value, including 12 km. The toast only says that the distance
        // needs a location.
        assertEquals(app.getString(R.string.nearby_needs_location), toast { sheet.findViewById<View>(R.id.btn_apply).performClick() })
        val saved = repo.loadFilters()
        assertEquals(listOf(false, true, 50, 12, 0.5, 0.6), listOf(saved.ac, saved.dc, saved.minPowerKw, saved.maxDistanceKm, saved.minPrice, saved.maxPrice))
    }

    @Test
    fun sortChoiceIsStoredAndReordersTheList() {
        val activity = launch()
        activity.tab(R.id.nav_list)
        val before = activity.shownIds()
        activity.menu(R.id.action_sort)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The current order is at position 0, and position 4 is NAME, as the stored `sort_order`
        // shows.
        assertEquals(0, dialog.listView.checkedItemPosition)
        dialog.listView.performItemClick(null, 4, 4)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("NAME", repo.prefs.getString("sort_order", null))
        val byName = repo.searchStations(sortOrder = SortOrder.NAME).map { it.id }
        // The expected order is computed from the repository; comparing it with the first order
        // proves that the sort really moves items.
        assertNotEquals(before, byName)
        idleUntil("the list by name") { activity.shownIds() == byName }
    }

    @Test
    fun menuOpensAboutAndLocatesOnTheOsmMapOnly() {
        // Location permission is granted up front, so the locate action is not stopped by a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = launch()
        activity.menu(R.id.action_about)
        assertEquals(ComponentName(app, AboutActivity::class.java), shadowOf(activity).nextStartedActivity.component)

        activity.tab(R.id.nav_list)
        // With the default engine, locate shows cannot_locate but still switches to the map tab.
        assertEquals(app.getString(R.string.cannot_locate), toast { activity.menu(R.id.action_locate) })
        assertEquals(R.id.nav_map, activity.bottomNav.selectedItemId)

        app.getSharedPreferences("fortisi", 0).edit().putString("map_engine", "osm").apply()
        PlayServices.settle() // the Google map's clustering done before it is dropped
        // The map fragments are dropped so that the next map tab is built with the OSM engine
        // stored above.
        activity.removeMapFragments()
        activity.tab(R.id.nav_list)
        activity.menu(R.id.action_locate)
        idle()
        // On the OSM map the locate action puts the fragment into its locating state.
        assertTrue((activity.findVisibleFragment() as StationsMapFragment).locating)
    }
}
