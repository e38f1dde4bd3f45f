/*
 * Checks StationRepository as FortisiApp builds it at startup over the bundled gzip snapshot of 12
 * stations. The tests cover loading, falling back from an unreadable cached file, search across
 * Greek and Latin spellings, filters and sort orders. They also cover favourites kept across
 * instances and how snapshot age affects staleness and the only-available filter. loaded() runs
 * ensureLoaded under runBlocking, so every query sees loaded data. @After clears the static
 * instance, so each test starts from a new repository.
 */
package app.station

import app.maps.AppState
import gr.evveren.fortisi.FortisiApp
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.util.zip.GZIPInputStream

/** The started app's repository over the bundled snapshot (assets/fortisi-snapshot.bin). */
@RunWith(RobolectricTestRunner::class)
class StationRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Defaults to the app-wide repository; passing a new StationRepository(app) checks what a
     * second instance reads back.
     */
    private fun loaded(repo: StationRepository = FortisiApp.repository) = repo.also { runBlocking { it.ensureLoaded() } }

    private fun StationRepository.ids(query: String = "", order: SortOrder = SortOrder.NAME) =
        searchStations(query, sortOrder = order).map { it.id }

    /**
     * Positional FilterState arguments; only AC, DC, minimum kW, only-available and maximum km
     * vary, and every other slot is null or false.
     */
    private fun filters(ac: Boolean = true, dc: Boolean = true, minKw: Int = 0, onlyAvailable: Boolean = false, maxKm: Int = 0) =
        FilterState(ac, dc, minKw, null, null, onlyAvailable, null, null, maxKm, null, false)

    @After
    fun forgetRepository() {
        StationRepository.instance = null
    }

    @Test
    fun startLoadsTheBundledSnapshot() {
        val repo = loaded()
        assertSame(repo, AppState.repository())
        assertEquals("Σύνταγμα", repo.findStation("ath-syntagma")?.name)
        assertEquals(12, repo.snapshot.stations.size)
        // The cache file written from the asset must be at least 1024 bytes.
        assertTrue(repo.snapshotFile.length() >= 1024)
    }

    @Test
    fun unreadableCacheFallsBackToTheAsset() {
        val repo = FortisiApp.repository
        // The 2048 bytes of "x" are not a valid snapshot, so loading must fall back to the asset
        // and still give 12 stations.
        repo.snapshotFile.apply { parentFile?.mkdirs() }.writeText("x".repeat(2048))
        assertEquals(12, loaded(repo).snapshot.stations.size)
    }

    @Test
    fun searchMatchesGreekAndLatinSpellings() {
        val repo = loaded()
        val thessaloniki = listOf("thes-kalamaria", "thes-aristotelous")
        // Upper case with an accented letter still matches, so for these names search ignores case
        // and accents.
        assertEquals(thessaloniki, repo.ids("ΘΕΣΣΑΛΟΝΊΚΗ"))
        assertEquals(thessaloniki, repo.ids("Thessaloniki"))
    }

    @Test
    fun filtersByCurrentPowerAndDistance() {
        val repo = loaded()
        // The location feeds both the maxKm filter and the distance-based sort orders.
        repo.setLocation(37.9755, 23.7348)
        fun shown(f: FilterState) = repo.apply { saveFilters(f) }.ids().toSet()
        assertEquals(setOf("ath-syntagma", "ath-piraeus", "thes-aristotelous", "pat-port", "her-airport", "lar-center", "ioa-lake"),
            shown(filters(ac = false)))
        assertEquals(setOf("ath-syntagma", "ath-marousi", "thes-aristotelous", "thes-kalamaria", "pat-center", "her-airport",
            "her-center", "lar-center", "vol-port"), shown(filters(dc = false)))
        assertEquals(setOf("ath-syntagma", "thes-aristotelous", "pat-port", "her-airport", "ioa-lake"), shown(filters(minKw = 100)))
        // A 20 km limit from that location keeps only the three Athens stations.
        assertEquals(setOf("ath-syntagma", "ath-piraeus", "ath-marousi"), shown(filters(maxKm = 20)))
    }

    @Test
    fun sortOrders() {
        val repo = loaded()
        repo.setLocation(37.9755, 23.7348)
        fun firstThree(order: SortOrder) = repo.ids(order = order).take(3)
        assertEquals(listOf("ath-syntagma", "ath-piraeus", "pat-port"), firstThree(SortOrder.DC_DISTANCE))
        assertEquals(listOf("ath-syntagma", "ath-piraeus", "ath-marousi"), firstThree(SortOrder.DISTANCE))
        assertEquals(listOf("ioa-lake", "pat-port", "ath-syntagma"), firstThree(SortOrder.POWER))
        assertEquals(listOf("thes-kalamaria", "ath-marousi", "lar-center"), firstThree(SortOrder.PRICE))
        // NAME puts vol-port first, so it sorts by displayed name and not by id.
        assertEquals(listOf("vol-port", "her-airport", "her-center"), firstThree(SortOrder.NAME))
    }

    @Test
    fun favouriteStaysForANewRepository() {
        // toggleFavorite returns true on adding and false on removing; a third instance then sees
        // no favourites.
        assertTrue(loaded().toggleFavorite("pat-port"))
        val again = loaded(StationRepository(app))
        assertEquals(listOf("pat-port"), again.searchStations("", favoritesOnly = true).map { it.id })
        assertFalse(again.toggleFavorite("pat-port"))
        assertTrue(StationRepository(app).favorites.isEmpty())
    }

    @Test
    fun snapshotAgeDecidesStalenessAndOnlyAvailable() {
        val stale = loaded().apply { saveFilters(filters(onlyAvailable = true)) }
        // The bundled snapshot is over 45 minutes old, and with it the only-available filter keeps
        // no station at all.
        assertTrue(stale.snapshotAgeSeconds > 45 * 60)
        assertTrue(stale.ids().isEmpty())

        val json = GZIPInputStream(app.assets.open("fortisi-snapshot.bin")).reader().use { JSONObject(it.readText()) }
        // generated_at is rewritten to 600 s ago in the cache file. A new repository reads that
        // file, so availability filtering now keeps six stations.
        stale.snapshotFile.writeText(json.put("generated_at", Instant.now().minusSeconds(600).toString()).toString())
        val fresh = loaded(StationRepository(app))
        // A 5 s tolerance allows for the time between writing the file and reading the age.
        assertEquals(600.0, fresh.snapshotAgeSeconds.toDouble(), 5.0)
        assertFalse(fresh.isStale)
        assertEquals(setOf("ath-syntagma", "thes-aristotelous", "thes-kalamaria", "her-airport", "lar-center", "ioa-lake"),
            fresh.ids().toSet())
    }
}
