/*
 * Runs the app's network clients against StubServer and checks what they parse. The clients
 * covered are the station repository refresh, route planning with alerts, geocoding, watches, the
 * car summary and the version check. The server is reset for each test instance and the repository
 * singleton is cleared afterwards; suspending calls run inside runBlocking.
 */
package app.charge

import app.station.StationRepository
import app.station.UpdateResult
import gr.evveren.fortisi.FortisiApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The app's own clients against the stand-in server (stubs/), at the URLs the app names. */
@RunWith(RobolectricTestRunner::class)
class NetworkClientsTest {
    /**
     * Kept so tests can change the server's data, such as an EVSE status or a forced failure,
     * between calls.
     */
    private val server = StubServer.start().reset()

    @After
    fun forgetRepository() {
        StationRepository.instance = null
    }

    @Test
    fun refreshUpdatesThenUsesTheEtagThenTheStatusDiffAndReportsFailure() = runBlocking<Unit> {
        val repo = FortisiApp.repository.apply { ensureLoaded() }
        // The first refresh sends no ETag, so it downloads and reports UPDATED; the second sends
        // the stored ETag back and gets NOT_MODIFIED.
        assertEquals(UpdateResult.UPDATED, repo.refresh(false))
        assertNotNull(repo.findStation("thiva"))
        assertEquals(UpdateResult.NOT_MODIFIED, repo.refresh(false))

        val etag = repo.prefs.getString("snapshot_etag", null)
        server.setEvseStatus("larisa", "GR*PLG*E7001", "CHARGING")
        // One EVSE of larisa now charging gives UPDATED and an OCCUPIED station, yet the stored
        // ETag is unchanged while the server's has moved on. The change therefore arrived without
        // a new snapshot download.
        assertEquals(UpdateResult.UPDATED, repo.refresh(false))
        assertEquals("OCCUPIED", repo.findStation("larisa")?.status)
        assertEquals(etag, repo.prefs.getString("snapshot_etag", null))
        assertNotEquals(etag, server.etag())

        // With the snapshot path answering 500, refresh(true) returns ERROR and keeps "HTTP 500"
        // in lastError.
        server.fail("/fortisi/api/v1/snapshot", 500)
        assertEquals(UpdateResult.ERROR, repo.refresh(true))
        assertEquals("HTTP 500", repo.lastError)
    }

    @Test
    fun routeHasStopsGeometryAndManeuversAndAlternativesOnlyWhenAsked() = runBlocking<Unit> {
        // Positions are (lat, lon) pairs; only the last RouteOptions flag differs between the two
        // requests.
        fun request(alternatives: Boolean) = RouteRequest(Pair(37.98381, 23.7275), Pair(40.6401, 22.9444), 60.0, 80, 18.0,
            100.0, 50, 1800.0, RouteOptions(false, false, false, alternatives), emptyList(), true)
        val plans = ChargingApiClient.getRoutes(request(true))
        assertEquals(2, plans.size)
        assertEquals(listOf("volos"), plans[0].stops.map { it.id })
        assertTrue(plans[0].geometry.size > 100 && plans[0].maneuvers.isNotEmpty())
        // The first plan must carry a routeId, which the alerts lookup takes.
        assertTrue(ChargingApiClient.getRouteAlerts(plans[0].routeId!!).isNotEmpty())
        assertEquals(1, ChargingApiClient.getRoutes(request(false)).size)
    }

    @Test
    fun placeIsFoundByName() = runBlocking<Unit> {
        assertEquals("Θεσσαλονίκη", ChargingApiClient.geocode("Salonica").first().name)
    }

    @Test
    fun watchIsCreatedListedAndDeleted() = runBlocking<Unit> {
        // Watches are listed per client id; each pair's first element is the station id.
        assertEquals(1, ChargingApiClient.createWatch("larisa", "fortisi-test", 2))
        assertEquals(listOf("larisa"), ChargingApiClient.getWatches("fortisi-test").map { it.first })
        ChargingApiClient.deleteWatch("larisa", "fortisi-test")
        assertTrue(ChargingApiClient.getWatches("fortisi-test").isEmpty())
    }

    @Test
    fun carCodeGivesItsStateAndAWrongCodeTheWrongCodeError() = runBlocking<Unit> {
        val car = fetchChargeSummary("CAR-2222")
        assertEquals(35.0, car.soc, 0.0)
        assertTrue(car.charging)
        // fetchChargeSummary leaves its result in ChargeCache.cached as the very same object.
        assertSame(car, ChargeCache.cached)
        // An unknown code makes fetchChargeSummary throw with the message wrong_code; runCatching
        // turns that into a value to compare.
        assertEquals("wrong_code", runCatching { fetchChargeSummary("CAR-0000") }.exceptionOrNull()?.message)
    }

    @Test
    fun versionCheckReadsThePublishedVersion() {
        // A plain blocking call, run without runBlocking; it returns the version name and code as
        // a pair.
        assertEquals(Pair("3.2.0", 29), LatestVersionFetcher.fetch())
    }
}
