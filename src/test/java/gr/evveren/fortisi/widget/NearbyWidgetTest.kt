package gr.evveren.fortisi.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.charge.ChargeCache
import app.map.Screens
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The home-screen widget as the launcher adds it: bound, then updated by the APPWIDGET_UPDATE broadcast. */
@RunWith(RobolectricTestRunner::class)
class NearbyWidgetTest {
    private val server = StubServer.start().reset()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // A car state cached by an earlier test would stand in for this test's car code.
        ChargeCache.cached = null
    }

    @After
    fun forgetRepository() {
        StationRepository.instance = null
    }

    private fun store(location: String, favorite: String, carCode: String) {
        app.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit()
            .putString("last_location", location).putStringSet("favorites", setOf(favorite)).commit()
        app.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).edit().putString("code", carCode).commit()
    }

    /** Adds a widget and returns its views once NearbyWidget's update has reached the widget manager. */
    private fun addWidget(): View {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.bindAppWidgetId(7, ComponentName(app, NearbyWidget::class.java))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NearbyWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        Screens.idleUntil("the widget's views") { manager.getViewFor(7) != null }
        return manager.getViewFor(7)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.opens(id: Int): Intent {
        findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun showsTheNearestCompatibleStationTheFavouriteAndTheCarAndOpensTheirScreens() {
        // Σύνταγμα (T2 only) is nearer to this point than Κηφισιά, but a car without a stored vehicle takes CCS2.
        store("38.0,23.78", "volos", "CAR-1111")
        val widget = addWidget()

        assertEquals("Κηφισιά Πλατεία\n8,7 km · 150 kW · 2/3 ελεύθερα", widget.text(R.id.widgetStationText))
        assertEquals("★ Βόλος Λιμάνι · 1/2", widget.text(R.id.widgetFavorite1))
        assertEquals(View.GONE, widget.findViewById<View>(R.id.widgetFavorite2).visibility)
        assertEquals("🔋 72% · 281 km", widget.text(R.id.widgetCarText))
        assertTrue(widget.text(R.id.widgetUpdatedText).matches(Regex("Ενημέρωση \\d\\d:\\d\\d")))

        val station = widget.opens(R.id.widgetStationText)
        assertEquals(StationDetailActivity::class.java.name, station.component?.className)
        assertEquals("ath-kifisia", station.getStringExtra("station_id"))
        assertEquals("volos", widget.opens(R.id.widgetFavorite1).getStringExtra("station_id"))
        assertEquals(MainActivity::class.java.name, widget.opens(R.id.widgetRoot).component?.className)
    }

    @Test
    fun aStationWithEveryPointTakenGivesWayToTheNearestWithAFreeOne() {
        // Κηφισιά's two CCS2 points are both charging; Θήβα, next nearest, has one free.
        server.setEvseStatus("ath-kifisia", "GR*ELP*E2001", "CHARGING").setEvseStatus("ath-kifisia", "GR*ELP*E2002", "CHARGING")
        store("38.0,23.78", "volos", "CAR-1111")
        assertTrue(addWidget().text(R.id.widgetStationText).startsWith("Θήβα Κόμβος\n"))
    }

    @Test
    fun withoutFreshDataOrACarItShowsNoLiveCountsAndNoCarLine() {
        // The refresh fails, so the widget shows the bundled snapshot, which is hours old.
        server.fail("/fortisi/api/v1/", 500)
        store("38.0,23.78", "ath-syntagma", "WRONG-CODE")
        val widget = addWidget()

        assertEquals("Κανένας ελεύθερος σταθμός κοντά", widget.text(R.id.widgetStationText))
        assertEquals("★ Σύνταγμα · ?", widget.text(R.id.widgetFavorite1))
        assertEquals(View.GONE, widget.findViewById<View>(R.id.widgetCarText).visibility)
    }
}
