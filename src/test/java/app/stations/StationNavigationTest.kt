/*
 * Checks StationNavigation and StationUtils.shareStation on a plain Robolectric Activity, using a
 * Kavala station parsed from minimal snapshot JSON with no address. Navigation first starts the
 * maps app's navigation intent. Once activities are checked, it falls back to a web directions
 * intent, and to a toast when nothing resolves. Sharing builds the send text from name, city and
 * coordinates.
 */
package app.stations

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import app.station.Station
import app.station.StationRepository
import gr.evveren.fortisi.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Navigating without the in-app route, and sharing a station that has no address. */
@RunWith(RobolectricTestRunner::class)
class StationNavigationTest {
    /**
     * A field initializer, so each test gets a fresh activity with an empty queue of started
     * intents.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun forgetRepository() {
        StationRepository.instance = null
    }

    /** A station as the snapshot parser reads it: no address. */
    private val kavala: Station = StationUtils.parseSnapshot("""{"stations":[{"id":"kavala","name":"Καβάλα","city":"Καβάλα",
        "lat":40.9396,"lon":24.4069,"evses":[{"id":"GR*T*1","status":"AVAILABLE","power_kw":50}]}]}""".byteInputStream()).stations[0]

    @Test
    fun withoutLocationPermissionNavigationGoesToAnotherAppElseAToast() {
        // Robolectric does not check by default that an intent resolves, so the first choice, the
        // maps navigation intent, is recorded as started.
        StationNavigation.navigateToStation(activity, kavala)
        val maps = shadowOf(activity).nextStartedActivity
        assertEquals("google.navigation:q=40.9396,24.4069&mode=d", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)

        // From here on, starting an intent that nothing resolves throws, which moves
        // navigateToStation on to the web directions intent.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=40.9396,24.4069"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        StationNavigation.navigateToStation(activity, kavala)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)

        // With the browser removed nothing resolves, so navigation can only show the no-app toast.
        shadowOf(activity.packageManager).removeResolveInfosForIntent(web, "browser")
        StationNavigation.navigateToStation(activity, kavala)
        assertEquals(activity.getString(R.string.no_navigation_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSharedTextOfAStationWithoutAddressHasOnlyItsCity() {
        StationUtils.shareStation(activity, kavala)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // With no address, the text is the name, the city, then "lat, lon", each on its own line.
        assertEquals("Καβάλα\nΚαβάλα\n40.9396, 24.4069", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
