/*
 * Checks what a station's open-app button and ChargingNetworks.openChargingApp start under
 * Robolectric: the store details page while the network's app is not installed, that app once the
 * package manager knows a launcher for it, and for an unknown network a market search, then the
 * web store search when no store app can take it. Each check reads the intent the activity
 * recorded as its next start. The StubServer is reset for each test instance and the repository
 * singleton is dropped after each test, so every test loads its stations again.
 */
package app.charge

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import app.map.Screens.findText
import app.map.Screens.idleUntil
import app.station.StationRepository
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.StationDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Opening a charging network's app, its store page, or a store search. */
@RunWith(RobolectricTestRunner::class)
class ChargingNetworksTest {
    /**
     * The Robolectric application, whose package manager shadow is where the test registers
     * installed apps.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit builds a new instance for each test method, so each test starts from the server's
     * initial data.
     */
    init {
        StubServer.start().reset()
    }

    @After
    fun forgetRepository() {
        // StationRepository.instance is a shared singleton; clearing it keeps one test's loaded
        // stations out of the next.
        StationRepository.instance = null
    }

    /**
     * Opens the detail screen of ath-syntagma, waits until its station has loaded, clicks the
     * open-app button and returns the intent that click started.
     */
    private fun detailOpenAppButtonStarts(): Intent {
        val intent = Intent(app, StationDetailActivity::class.java).putExtra("station_id", "ath-syntagma")
        val detail = Robolectric.buildActivity(StationDetailActivity::class.java, intent).setup().get()
        idleUntil("station") { detail.station != null }
        // The button shows either the generic label or the one naming the provider; if neither is
        // on screen, the `!!` fails the test.
        val button = findText(detail.window.decorView, detail.getString(R.string.btn_open_app))
            ?: findText(detail.window.decorView, detail.getString(R.string.btn_open_provider_app, "DEI blue"))!!
        button.performClick()
        // nextStartedActivity takes the recorded intent off the list, so each call of this helper
        // sees only its own click.
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun theDetailScreenOpensTheNetworksAppElseItsStorePage() {
        // No launcher for com.dei.blue.app is registered yet, so the button opens the store
        // details page for that package.
        assertEquals(Uri.parse("market://details?id=com.dei.blue.app"), detailOpenAppButtonStarts().data)

        val launcher = ComponentName("com.dei.blue.app", "com.dei.blue.app.Main")
        // A MAIN/LAUNCHER activity for the package makes it resolvable as an installed app, and
        // the same button now starts that package.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals("com.dei.blue.app", detailOpenAppButtonStarts().component?.packageName)
    }

    @Test
    fun anUnknownNetworkGetsAStoreSearchInTheBrowserWithoutAStoreApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With activity checks off, Robolectric records the intent even though nothing handles it,
        // so the first choice is what shows: a market search for the name followed by " φόρτιση".
        ChargingNetworks.openChargingApp(activity, "Άγνωστο δίκτυο")
        assertEquals("market://search?q=" + Uri.encode("Άγνωστο δίκτυο φόρτιση"), shadowOf(activity).nextStartedActivity.dataString)

        // checkActivities(true) makes starting an unresolvable intent fail, so the market search
        // no longer goes through and the code has to fall back.
        shadowOf(app).checkActivities(true)
        // Only this web address, with the same encoded query and &c=apps, gets a resolving browser
        // activity; the final assertion shows that the fallback builds exactly this address.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + Uri.encode("Άγνωστο δίκτυο φόρτιση") + "&c=apps"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        ChargingNetworks.openChargingApp(activity, "Άγνωστο δίκτυο")
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }
}
