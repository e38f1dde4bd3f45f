/*
 * Drives MainActivity's Google map tab on the Play-services classes from stubs.gms. The tests
 * cover station clustering and zoom on a cluster tap, filter chips, the place sheet, the locate
 * button with and without permission, the map settings dialog, and the switch to the osmdroid map
 * when Play services are absent or the map never loads. Each test opens the tab and waits until
 * the cluster manager holds all 20 server stations. After each camera or marker action it calls
 * PlayServices.settle, so the map's pending work is done before assertions. The Config qualifier
 * fixes the screen size for every run, and closeAll plus clearing the repository keep tests apart.
 */
package app.map

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import app.map.MapTabSupport.openMapTab
import app.map.MapTabSupport.prefs
import app.map.MapTabSupport.waitForServerData
import app.map.Screens.fix
import app.map.Screens.idle
import app.map.Screens.idleUntil
import app.maps.AppState
import app.station.StationRepository
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.gms.PlayServices
import stubs.gms.StandInMap

/** Issue 9: the Google map tab (the default engine) on the Play-services stand-in, and its fallback to OSM. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GoogleMapTabTest {
    /**
     * Building the class starts and resets the StubServer, so every test sees the same 20
     * stations.
     */
    private val server = StubServer.start().reset()

    @After
    fun forgetRepository() {
        // Destroys the activities this test launched, then drops the repository singleton so the
        // next test loads afresh.
        Screens.closeAll()
        StationRepository.instance = null
    }

    /**
     * Returns the activity, the fragment tagged gmap and the StandInMap around its GoogleMap, once
     * all 20 stations are clustered and pending map work has settled.
     */
    private fun openGoogleMap(): Triple<MainActivity, MapFragment, StandInMap> {
        val activity = openMapTab()
        val fragment = activity.supportFragmentManager.findFragmentByTag("gmap") as MapFragment
        waitForServerData()
        // Waiting for all 20 items keeps tests from asserting on a partly filled clusterer.
        idleUntil("clustered stations") { fragment.clusterManager?.algorithm?.items?.size == 20 }
        PlayServices.settle()
        return Triple(activity, fragment, StandInMap.of(fragment.googleMap!!))
    }

    /**
     * Markers can remain on the map while hidden, so every count here uses only the visible ones.
     */
    private fun StandInMap.visible() = markers().filter { it.isVisible }

    /**
     * The bitmap the marker was drawn with, so a test can check its shape.
     */
    private fun StandInMap.iconOf(marker: Marker) = icon(marker) as Bitmap

    @Test
    fun clustersTheStationsZoomsIntoATappedClusterAndReRendersOnCameraMoves() {
        val (_, fragment, map) = openGoogleMap()
        val renderer = fragment.clusterManager!!.renderer as ClusterRenderer
        val greece = map.visible()
        // A cluster marker stands for its items and a single station counts 1, so the visible
        // markers together must account for all 20 stations.
        assertEquals(20, greece.sumOf { renderer.getCluster(it)?.size ?: 1 })
        assertTrue(greece.any { (renderer.getCluster(it)?.size ?: 0) >= 4 })
        assertEquals("20 σταθμοί", fragment.statusLabel!!.text.toString())

        val cluster = greece.first { (renderer.getCluster(it)?.size ?: 0) >= 4 }
        val zoom = fragment.googleMap!!.cameraPosition.zoom
        map.clickMarker(cluster)
        PlayServices.settle()
        // A cluster tap raises the zoom by exactly 2, for example 6 to 8, and centres the camera
        // on the cluster's position.
        assertEquals(zoom + 2, fragment.googleMap!!.cameraPosition.zoom, 0.01f)
        assertEquals(cluster.position, fragment.googleMap!!.cameraPosition.target)

        // gesture moves the camera as a user drag would, to zoom 14 at this point.
        map.gesture(CameraUpdateFactory.newLatLngZoom(LatLng(38.3219, 23.319), 14f))
        PlayServices.settle()
        assertEquals(14f, fragment.zoomLevel)
        // At zoom 14 getCluster is null for 20 visible markers, so each station is drawn on its
        // own marker.
        assertEquals(20, map.visible().count { renderer.getCluster(it) == null })
        val thiva = map.iconOf(map.visible().single { it.title == "Θήβα Κόμβος" })
        assertTrue("a power label beside the dot", thiva.width > thiva.height)
    }

    @Test
    fun aFilterChipReQueriesTheStationsAndCountsThem() {
        val (activity, fragment, _) = openGoogleMap()
        // The DC chip makes the fragment query again, and the clusterer is refilled with DC
        // stations only.
        activity.findViewById<View>(R.id.chipDc).performClick()
        idleUntil("DC stations only") { fragment.clusterManager!!.algorithm.items.all { it.station.dc } }
        val shown = fragment.clusterManager!!.algorithm.items.size
        // Some but not all served stations are DC, and the status label then reads shown count of
        // total.
        assertTrue(shown in 1..19)
        assertEquals("$shown από 20 σταθμούς", fragment.statusLabel!!.text.toString())
    }

    @Test
    fun markerTapFillsThePlaceSheetAndAMapTapHidesIt() {
        val (_, fragment, map) = openGoogleMap()
        // Zooms in first so Θήβα Κόμβος is a single marker that can be tapped by its title.
        map.gesture(CameraUpdateFactory.newLatLngZoom(LatLng(38.3219, 23.319), 14f))
        PlayServices.settle()
        map.clickMarker(map.visible().single { it.title == "Θήβα Κόμβος" })
        PlayServices.settle()
        val sheet = fragment.placeSheet!!
        assertEquals("thiva", sheet.selected?.id)
        assertEquals("Θήβα Κόμβος", sheet.titleView.text.toString())
        // A marker tap opens the sheet collapsed, not expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.behavior.state)
        // The hint becomes visible only after further work finishes, so the test waits for it.
        idleUntil("occupancy hint") { sheet.hintView.visibility == View.VISIBLE }
        // A tap on the map away from markers hides the sheet.
        map.click(LatLng(38.0, 23.0))
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.behavior.state)
    }

    @Test
    fun locateButtonCentresOnTheGivenLocationAndStoresIt() {
        // Fine location is granted before the tab opens, so the locate button can turn on the
        // my-location layer at once.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (activity, fragment, map) = openGoogleMap()
        activity.findViewById<View>(R.id.fab_locate).performClick()
        assertTrue(fragment.googleMap!!.isMyLocationEnabled)
        // The delivered fix makes the fragment centre on it at zoom 13, store it and pass it to
        // the repository.
        map.deliverMyLocation(fix(39.3621, 22.942, accuracy = 8f))
        idle()
        val camera = fragment.googleMap!!.cameraPosition
        assertEquals(39.3621, camera.target.latitude, 1e-6)
        assertEquals(13f, camera.zoom)
        // Stored as "lat,lon" in the doubles' own text, here 39.3621,22.942.
        assertEquals("39.3621,22.942", prefs.getString("last_location", null))
        assertEquals(kotlin.Pair(39.3621, 22.942), AppState.repository().location)
    }

    @Test
    fun locateButtonWithoutPermissionAsksForItAndShowsTheLocationOnceGranted() {
        val (activity, fragment, _) = openGoogleMap()
        activity.findViewById<View>(R.id.fab_locate).performClick()
        // Without permission the click requests both fine and coarse location, in that order, and
        // the layer stays off.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toList())
        assertFalse(fragment.googleMap!!.isMyLocationEnabled)

        // The user grants only coarse: the shadow records that grant, and the result reports fine
        // denied and coarse granted; coarse alone turns the layer on.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(fragment.googleMap!!.isMyLocationEnabled)
    }

    @Test
    fun mapSettingsDialogAppliesTheChosenTypeAndLayers() {
        val (activity, fragment, _) = openGoogleMap()
        // fab_layers opens the map settings dialog.
        activity.findViewById<View>(R.id.fab_layers).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The type radio buttons use GoogleMap.MAP_TYPE_* values as their view ids, which is how
        // the satellite choice is found.
        dialog.findViewById<RadioButton>(GoogleMap.MAP_TYPE_SATELLITE).performClick()
        // Reaches the traffic switch by layout position, as the second child of the radio button's
        // grandparent, so a change to the dialog's layout breaks this line.
        val traffic = (dialog.findViewById<RadioButton>(GoogleMap.MAP_TYPE_SATELLITE).parent.parent as ViewGroup).getChildAt(1) as CompoundButton
        traffic.performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, fragment.googleMap!!.mapType)
        assertTrue(fragment.googleMap!!.isTrafficEnabled)
        // The chosen type persists under map_type in the fortisi preferences.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, prefs.getInt("map_type", 0))
    }

    @Test
    fun withoutPlayServicesTheTabFallsBackToOsmAndRemembersIt() {
        // Play services are reported absent before the tab opens.
        PlayServices.setPresent(false)
        val activity = openMapTab()
        idle()
        assertFallenBack(activity)
        // Leaving the tab and coming back shows the failure is remembered: the tab goes straight
        // to the osmdroid map.
        activity.bottomNav.selectedItemId = R.id.nav_list
        activity.bottomNav.selectedItemId = R.id.nav_map
        assertNull("the tab no longer tries Google's map", activity.supportFragmentManager.findFragmentByTag("gmap"))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("map")!!.isVisible)
    }

    @Test
    fun aMapThatDoesNotLoadWithin12sFallsBackToOsm() {
        // The map never signals that it has loaded, so only the fragment's 12 s timeout can end
        // the wait.
        PlayServices.setMapLoads(false)
        val activity = openMapTab()
        // At 11 s the Google fragment is still in place.
        idle(11_000)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("gmap"))
        PlayServices.settle() // the clustering a device finishes long before the 12 s are up
        // 1.5 s more passes the 12 s mark, so the fallback has run.
        idle(1_500)
        assertFallenBack(activity)
    }

    /**
     * The outcome both fallbacks share: no gmap fragment, the osmdroid StationsMapFragment
     * visible, google_map_failed stored, and the failure toast shown.
     */
    private fun assertFallenBack(activity: MainActivity) {
        val fm = activity.supportFragmentManager
        assertNull(fm.findFragmentByTag("gmap"))
        assertTrue((fm.findFragmentByTag("map") as StationsMapFragment).isVisible)
        assertTrue(prefs.getBoolean("google_map_failed", false))
        assertEquals(activity.getString(R.string.map_google_failed), ShadowToast.getTextOfLatestToast())
    }
}
