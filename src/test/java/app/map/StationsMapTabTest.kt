/*
 * Runs the OpenStreetMap map tab (StationsMapFragment) as a user would, under Robolectric against
 * StubServer. Each test opens the tab through openOsm, which waits until the markers account for
 * all 20 server stations. The test then moves or taps the osmdroid MapView and checks markers, the
 * place sheet, toasts, started intents and stored preferences. @Before stores map_engine "osm"
 * with map_offline true, so MainActivity builds this fragment and the map draws only cached tiles.
 * Location tests feed fixes from Screens.fix to the shadow LocationManager and let the looper run
 * through idle.
 */
package app.map

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import app.map.MapTabSupport.openMapTab
import app.map.MapTabSupport.prefs
import app.map.MapTabSupport.tap
import app.map.MapTabSupport.waitForServerData
import app.map.Screens.fix
import app.map.Screens.idle
import app.map.Screens.idleUntil
import app.maps.AppState
import app.station.Station
import app.station.StationRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.ui.StationDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** Issue 8: the OpenStreetMap tab (map_engine = osm) as a user runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StationsMapTabTest {
    private val server = StubServer.start().reset()

    @Before
    fun osmOffline() {
        // commit() writes synchronously, so both settings are in place before openMapTab starts
        // the activity.
        prefs.edit().putString("map_engine", "osm").putBoolean("map_offline", true).commit()
    }

    @After
    fun forgetRepository() {
        Screens.closeAll()
        StationRepository.instance = null
    }

    /**
     * Returns only once the data is drawn. A cluster marker counts as its ClusterPoint.count and
     * any other marker as one, so the sum is 20 whether stations show clustered or apart. Example:
     * clusters of 12 and 5 plus three single markers give 12 + 5 + 3 = 20.
     */
    private fun openOsm(): Pair<MainActivity, StationsMapFragment> {
        val activity = openMapTab()
        val fragment = activity.supportFragmentManager.findFragmentByTag("map") as StationsMapFragment
        waitForServerData()
        idleUntil("markers for the server's 20 stations") { fragment.markers.sumOf { (it.relatedObject as? ClusterPoint)?.count ?: 1 } == 20 }
        return activity to fragment
    }

    /**
     * Casts every station marker to osmdroid's Marker; any other overlay type in stationMarkers
     * would throw here.
     */
    private val StationsMapFragment.markers get() = stationMarkers.map { it as Marker }

    /**
     * idle(250) gives the fragment time to rebuild its markers for the new viewport before the
     * caller reads them.
     */
    private fun StationsMapFragment.showAt(lat: Double, lon: Double, zoom: Double) {
        mapView.controller.setZoom(zoom)
        mapView.controller.setCenter(GeoPoint(lat, lon))
        idle(250)
    }

    @Test
    fun opensOverGreeceWithClusterCountsAndStationMarkersWhenZoomedIn() {
        val (_, fragment) = openOsm()
        val map = fragment.mapView
        // Mapnik tiles with useDataConnection false means only tiles already on the device are
        // drawn.
        assertEquals(TileSourceFactory.MAPNIK, map.tileProvider.tileSource)
        assertFalse(map.useDataConnection())
        // The initial view must contain both sample coordinates, so it spans the country rather
        // than one city.
        assertTrue(map.boundingBox.contains(38.0, 23.7) && map.boundingBox.contains(40.6, 22.9))
        val clusters = fragment.markers.filter { it.relatedObject is ClusterPoint }
        assertTrue(clusters.isNotEmpty())
        // A cluster's title is its count followed by the Greek word for stations.
        assertEquals("${(clusters[0].relatedObject as ClusterPoint).count} σταθμοί", clusters[0].title)
        assertEquals("20 σταθμοί κοντά σας", fragment.statusText.text.toString())

        // At zoom 15 on ath-syntagma's position, clustering gives way to one plain station marker.
        fragment.showAt(37.9755, 23.7348, 15.0)
        assertEquals(listOf("ath-syntagma"), fragment.markers.map { (it.relatedObject as Station).id })
        assertEquals("Σύνταγμα", fragment.markers[0].title)
    }

    @Test
    fun clusterTapZoomsInOnTheCluster() {
        val (_, fragment) = openOsm()
        val cluster = fragment.markers.first { it.relatedObject is ClusterPoint }
        val zoom = fragment.mapView.zoomLevelDouble
        // Tapping a cluster must raise the zoom by exactly 2 and centre on it. idle(2000) lets the
        // animation finish. Example: from zoom 6 the map ends at 8.
        fragment.mapView.tap(cluster.position)
        idle(2000)
        assertEquals(zoom + 2, fragment.mapView.zoomLevelDouble, 0.01)
        assertEquals(cluster.position.latitude, fragment.mapView.mapCenter.latitude, 0.01)
    }

    @Test
    fun stationTapFillsThePlaceSheetAndCentresIt() {
        val (_, fragment) = openOsm()
        // A user location lets the subtitle add a distance, given here as 53,0 km with a Greek
        // decimal comma.
        AppState.repository().setLocation(37.9755, 23.7348)
        fragment.showAt(38.3212, 23.3182, 15.0)
        // single() fails unless exactly one marker is in view at this zoom.
        fragment.mapView.tap(fragment.markers.single().position)
        idle(1000)
        val sheet = fragment.placeSheet
        assertEquals("thiva", sheet.selected?.id)
        // The map centres on the station's own latitude of 38.3219, not on the 38.3212 view centre
        // set before the tap.
        assertEquals(38.3219, fragment.mapView.mapCenter.latitude, 1e-4)
        assertEquals(View.VISIBLE, sheet.sheetView.visibility)
        assertEquals("Θήβα Κόμβος", sheet.titleView.text.toString())
        assertEquals("ΕΟ Αθηνών-Λαμίας, χλμ 75, Θήβα · 53,0 km", sheet.subtitleView.text.toString())
        assertEquals("Ελεύθερα 1/2", sheet.statusView.text.toString())
        assertEquals("60 kW · 2 σημεία · DC · CCS2", sheet.infoView.text.toString())
        assertEquals("NRG · 2 σημεία φόρτισης · 1 από 2 ελεύθερα", sheet.tagsView.text.toString())
        assertEquals("Εφαρμογή φόρτισης", sheet.chargingAppButton.text.toString())
        assertEquals(View.GONE, sheet.reserveButton.visibility)
        // The occupancy hint fills in after the sheet opens, so it is awaited rather than asserted
        // at once.
        idleUntil("occupancy hint") { sheet.hintView.visibility == View.VISIBLE }
        assertTrue(sheet.hintView.text.startsWith("Τώρα "))
    }

    @Test
    fun eachPlaceSheetButtonDoesItsOwnAction() {
        // A launcher activity for the charging app's package is registered before the activity
        // starts, so the sheet can name that app and launch it.
        val pm = shadowOf(Screens.app.packageManager)
        val launcher = ComponentName("gr.eneres.chargeplus", "gr.eneres.chargeplus.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (activity, fragment) = openOsm()
        fragment.showAt(40.6345, 22.935, 15.0)
        fragment.mapView.tap(fragment.markers.single().position)
        val sheet = fragment.placeSheet
        val root = fragment.requireView()
        // Each click idles the looper, so the toast, intent or view change from that button is
        // done before the check.
        fun click(id: Int) = root.findViewById<View>(id).performClick().also { idle() }
        // Each call consumes the next started intent, so every check sees only the intent of the
        // button just clicked.
        val started = { shadowOf(activity).nextStartedActivity }
        assertEquals("thess-port", fragment.selectedStation?.id)

        click(R.id.btnPlaceFavorite)
        assertTrue(AppState.repository().favorites.contains("thess-port"))
        assertEquals("Προστέθηκε στα αγαπημένα", ShadowToast.getTextOfLatestToast())
        assertEquals("Αφαίρεση από τα αγαπημένα", sheet.favoriteButton.contentDescription)

        click(R.id.btnPlaceShare)
        // For a shown station, share opens StationDetailActivity with the station id rather than a
        // chooser.
        started().let { assertEquals(StationDetailActivity::class.java.name, it.component?.className); assertEquals("thess-port", it.getStringExtra("station_id")) }

        click(R.id.btnPlaceOpen)
        // Open starts a navigation URI built from the station coordinates with mode d.
        assertEquals("google.navigation:q=40.6345,22.935&mode=d", started().dataString)

        assertEquals("Άνοιγμα στο ChargePlus", sheet.chargingAppButton.text.toString())
        click(R.id.btnPlaceDetails)
        assertEquals("gr.eneres.chargeplus", started().component?.packageName)

        // The reserve button shows for this station, unlike thiva in the previous test.
        assertEquals(View.VISIBLE, sheet.reserveButton.visibility)
        click(R.id.btnPlacePrereserve)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        click(R.id.btnPlaceClose)
        // Close must both hide the sheet and clear the selected station.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.behavior.state)
        assertNull(fragment.selectedStation)
    }

    /**
     * A getter, so it wraps Screens.locationManager afresh on each access.
     */
    private val locationManager get() = shadowOf(Screens.locationManager)

    @Test
    fun locateWithAFixPlacesTheDotStoresTheLocationAndDrawsTheChargeArea() {
        // Permission and an enabled GPS provider must be in place before the tab opens and the
        // locate button is pressed.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (activity, fragment) = openOsm()
        activity.findViewById<View>(R.id.fab_locate).performClick()
        assertEquals("Εντοπισμός θέσης…", ShadowToast.getTextOfLatestToast())
        // An accuracy of 12.4 m is shown rounded as 12 m in the toast checked below.
        locationManager.simulateLocation(fix(37.98, 23.73, accuracy = 12.4f))
        idle(500)
        val dot = fragment.locationMarker!!
        assertTrue(fragment.mapView.overlays.contains(dot))
        assertEquals(37.98, dot.position.latitude, 1e-9)
        // The fix is stored twice: as "lat,lon" text in preferences and as a Pair in the
        // repository.
        assertEquals("37.98,23.73", prefs.getString("last_location", null))
        assertEquals(kotlin.Pair(37.98, 23.73), AppState.repository().location)
        assertEquals(15.0, fragment.mapView.zoomLevelDouble, 0.01)
        assertEquals("Η θέση σας βρέθηκε (ακρίβεια 12 m)", ShadowToast.getTextOfLatestToast())

        // The distance chip draws a charge-area polygon whose title carries its radius, 10 km
        // here.
        activity.findViewById<View>(R.id.chipDistance).performClick()
        idle(250)
        val area = fragment.chargeAreaPolygon!!
        assertEquals("Περιοχή 10 km", area.title)
        assertTrue(fragment.mapView.overlays.contains(area))
    }

    @Test
    fun locateWithoutPermissionAsksForItAndLocatesOnceGranted() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (activity, fragment) = openOsm()
        // Without the permission, tapping the hint only toasts and requests ACCESS_FINE_LOCATION;
        // locating does not start.
        assertEquals(View.VISIBLE, fragment.hintView.visibility)
        fragment.hintView.performClick()
        assertEquals("Χρειάζεται άδεια πρόσβασης στη θέση", ShadowToast.getTextOfLatestToast())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        assertFalse(fragment.locating)

        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is recorded on the app first, then the result is delivered with the recorded
        // request code; that call is what starts locating.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(fragment.locating)
        assertEquals(View.GONE, fragment.hintView.visibility)
    }

    @Test
    fun locateTimeoutCentresOnTheLastKnownFix() {
        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The last known fix is set before the tab opens, so the locate tap can show it at once.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.36, 22.94, accuracy = 40f))
        val (activity, fragment) = openOsm()
        activity.findViewById<View>(R.id.fab_locate).performClick()
        // The last known fix shows at once at a zoom below 12. After 18 s without a better fix,
        // locating stops and the map zooms to 15 on it.
        assertEquals(39.36, fragment.locationMarker!!.position.latitude, 1e-9)
        assertTrue(fragment.mapView.zoomLevelDouble < 12)
        idle(18_000)
        assertFalse(fragment.locating)
        assertEquals(15.0, fragment.mapView.zoomLevelDouble, 0.01)
        assertEquals(Screens.app.getString(R.string.locate_showing_last), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCoarseFixWaitsForABetterOneAndTheTimeoutTakesIt() {
        shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val (activity, fragment) = openOsm()
        activity.findViewById<View>(R.id.fab_locate).performClick()
        // A 300 m network fix is not accepted while locating, so no marker appears yet; the
        // timeout takes it anyway.
        locationManager.simulateLocation(fix(40.58, 22.95, provider = LocationManager.NETWORK_PROVIDER, accuracy = 300f))
        idle()
        assertTrue(fragment.locating)
        assertNull(fragment.locationMarker)
        idle(18_000)
        assertFalse(fragment.locating)
        assertEquals(40.58, fragment.locationMarker!!.position.latitude, 1e-9)
        assertEquals("Η θέση σας βρέθηκε (ακρίβεια 300 m)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRepositoryUpdateRebuildsTheMarkersAndRefreshesTheOpenSheet() {
        val (activity, fragment) = openOsm()
        fragment.showAt(38.3219, 23.319, 15.0)
        fragment.mapView.tap(fragment.markers.single().position)
        assertEquals("Ελεύθερα 1/2", fragment.placeSheet.statusView.text.toString())

        // Freeing one EVSE turns 1/2 free into 2/2, and adding thiva-2 raises the station count
        // from 20 to 21.
        server.setEvseStatus("thiva", "GR*NRG*E4002", "AVAILABLE")
        server.addStation("""{"id":"thiva-2","name":"Θήβα Κέντρο","city":"Θήβα","lat":38.3225,"lon":23.3195,"has_dynamic":true,""" +
            """"evses":[{"id":"GR*T*1","status":"AVAILABLE","power_kw":50,"connectors":[{"standard":"CCS2","power_type":"DC","power_kw":50}]}]}""")
        // The refresh action reloads from StubServer; the open sheet must update in place rather
        // than close.
        activity.toolbar.menu.performIdentifierAction(R.id.action_refresh, 0)
        idleUntil("the new station's marker") { fragment.markers.any { (it.relatedObject as? Station)?.id == "thiva-2" } }
        assertEquals("Ελεύθερα 2/2", fragment.placeSheet.statusView.text.toString())
        assertEquals("21 σταθμοί κοντά σας", fragment.statusText.text.toString())
    }
}
