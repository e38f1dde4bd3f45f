/*
 * Downloads station data and swaps it into StationRepository, in memory and in the on-disk cache,
 * and reports an UpdateResult. execute lets only one refresh run at a time through the
 * repository's refreshing flag. When not forced, with a stored revision and a snapshot in memory,
 * it first tries a status-only update. If that returns null it makes a conditional full download.
 * A full download parses the gzip body, replaces snapshotFile through a temp file, swaps the
 * snapshot under repository.lock, saves ETag, revision and refresh time in prefs and notifies
 * listeners.
 */
package app.station

import android.util.Log
import app.stations.StationUtils
import app.stations.optStringOrNull
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

/** Coroutine που κατεβάζει το snapshot (διαφορικά ή πλήρες) και το εφαρμόζει στη μνήμη και στο cache. */
class SnapshotFetcher(
        private val repository: StationRepository,
        private val force: Boolean
) : suspend (CoroutineScope) -> UpdateResult {
        /** The block StationRepository.refresh runs on the IO dispatcher. */
        override suspend fun invoke(scope: CoroutineScope): UpdateResult = execute()

        suspend fun execute(): UpdateResult {
                // compareAndSet lets only one caller win. A second caller gets NOT_MODIFIED
                // without any network call. This return sits outside the try, so it leaves the
                // flag to the refresh that owns it.
                if (!repository.refreshing.compareAndSet(false, true)) return UpdateResult.NOT_MODIFIED
                try {
                        // Επιχειρούμε πρώτα διαφορική ανανέωση.
                        if (!force) {
                                // A stored revision exists only if an earlier full download
                                // received an X-Data-Revision header.
                                val prevRev = repository.prefs.getString("snapshot_revision", null)
                                if (prevRev != null) {
                                        val base = repository.snapshot
                                        if (base != null) {
                                                // A null result, whether rejected or failed, falls
                                                // through to the full download. Diff failures
                                                // therefore never surface as ERROR.
                                                val diffResult = tryDiffUpdate(base, prevRev)
                                                if (diffResult != null) return diffResult
                                        }
                                }
                        }

                        // Πλήρες snapshot· αποθηκεύεται αυτούσιο στο αρχείο cache.
                        // Με το ETag ο server μπορεί να απαντήσει 304.
                        val conn = URL("https://charge-data.example/fortisi/api/v1/snapshot")
                                .openConnection() as HttpURLConnection
                        // Timeouts are in milliseconds: 15 s to connect and 40 s between reads.
                        conn.connectTimeout = 15000
                        conn.readTimeout = 40000
                        conn.requestMethod = "GET"
                        conn.setRequestProperty("Accept", "application/gzip")
                        conn.setRequestProperty(
                                "User-Agent",
                                "FortisiElladas/1.0 (+https://charge-data.example/)"
                        )
                        try {
                                val prevEtag = repository.prefs.getString("snapshot_etag", null)
                                // A forced refresh sends no If-None-Match, so the server cannot
                                // answer 304.
                                if (!force && prevEtag != null) {
                                        conn.setRequestProperty("If-None-Match", prevEtag)
                                }
                                val code = conn.responseCode
                                // A 304 counts as success. It clears the error and stamps
                                // last_refresh, but keeps the snapshot, ETag and revision and
                                // notifies no listeners.
                                if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                        repository.lastError = null
                                        repository.lastRefresh = System.currentTimeMillis()
                                        repository.prefs.edit().putLong("last_refresh", repository.lastRefresh).apply()
                                        return UpdateResult.NOT_MODIFIED
                                }
                                // Any other status, for example 503, becomes IOException("HTTP
                                // 503") and ends as ERROR with that message.
                                if (code != HttpURLConnection.HTTP_OK) {
                                        throw IOException("HTTP $code")
                                }
                                // Max 24MB
                                val bytes = StationRepository.readLimited(conn.inputStream, 24 * 1024 * 1024)
                                // Bodies under 1024 bytes are treated as a failure, so a tiny
                                // reply never replaces the cache.
                                if (bytes.size < 1024) {
                                        throw IOException("Μικρή απάντηση")
                                }
                                // Πρώτα η ανάλυση, μετά η αποθήκευση των ίδιων bytes.
                                val parsed =
                                        ByteArrayInputStream(bytes).use { gz ->
                                                StationUtils.parseSnapshot(gz)
                                        }
                                // The bytes go to a .tmp file in filesDir and are then renamed
                                // over snapshotFile. If the rename fails, the old file is deleted
                                // and the rename is tried once more. A second failure throws and
                                // ends as ERROR.
                                val out = File(repository.appContext.filesDir, "fortisi-snapshot.json.gz.tmp")
                                FileOutputStream(out).use { it.write(bytes) }
                                if (!out.renameTo(repository.snapshotFile)) {
                                        repository.snapshotFile.delete()
                                        if (!out.renameTo(repository.snapshotFile)) {
                                                throw IOException("Αποτυχία αποθήκευσης")
                                        }
                                }
                                // Search text is built before the snapshot is published, so
                                // readers that take the lock see it complete.
                                StationRepository.buildSearchText(parsed)
                                synchronized(repository.lock) { repository.snapshot = parsed }
                                // Headers are read only after the body has been parsed and stored.
                                val etag = conn.getHeaderField("ETag")
                                val rev = conn.getHeaderField("X-Data-Revision")
                                repository.lastError = null
                                repository.lastRefresh = System.currentTimeMillis()
                                // On Android, putString with a null value removes the key. So a
                                // response without an ETag clears the stored one, and the next
                                // request goes out unconditional. The inner apply is Kotlin's
                                // scope function on the editor: it stores the revision only when
                                // the header is present and otherwise keeps the old one. The final
                                // apply() writes the edits.
                                repository.prefs
                                        .edit()
                                        .putString("snapshot_etag", etag)
                                        .apply {
                                                if (rev != null) putString("snapshot_revision", rev)
                                        }
                                        .putLong("last_refresh", repository.lastRefresh)
                                        .apply()
                                // Listeners are notified last, after memory, disk and prefs all
                                // hold the new state.
                                repository.notifyListeners()
                                return UpdateResult.UPDATED
                        } finally {
                                conn.disconnect()
                        }
                } catch (e: Throwable) {
                        // Any Throwable from the whole block, including parse and file errors,
                        // ends here as ERROR.
                        Log.w("StationRepository", "Αποτυχία ενημέρωσης: ${e.message}")
                        // lastError holds the last error text, or "network" when the exception has
                        // no message. Every successful path resets it to null.
                        repository.lastError = e.message ?: "network"
                        return UpdateResult.ERROR
                } finally {
                        // Runs for every outcome inside the try, including the early returns of
                        // the diff, the 304 and the full update, so the next refresh can claim the
                        // flag.
                        repository.refreshing.set(false)
                }
        }

        /**
         * Διαφορική ενημέρωση από το status endpoint.
         * Επιστρέφει null αν δεν μπορεί να εφαρμοστεί (όπως η αλλαγή έκδοσης).
         */
        private suspend fun tryDiffUpdate(base: Snapshot, prevRev: String): UpdateResult? {
                // Every exception becomes null through the outer catch, so the caller quietly
                // falls back to the full download.
                return try {
                        val conn = URL("https://charge-data.example/fortisi/api/v1/status")
                                .openConnection() as HttpURLConnection
                        // Tighter limits than the full download: 10 s to connect and 25 s between
                        // reads.
                        conn.connectTimeout = 10000
                        conn.readTimeout = 25000
                        conn.requestMethod = "GET"
                        conn.setRequestProperty("Accept", "application/gzip")
                        conn.setRequestProperty(
                                "User-Agent",
                                "FortisiElladas/1.0 (+https://charge-data.example/)"
                        )
                        try {
                                if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
                                // The cap is 8 MiB. Here the gzip body is unpacked to text
                                // directly rather than passed to parseSnapshot.
                                val bytes = StationRepository.readLimited(conn.inputStream, 8 * 1024 * 1024)
                                val json =
                                        GZIPInputStream(ByteArrayInputStream(bytes))
                                                .bufferedReader(Charsets.UTF_8)
                                                .use { it.readText() }
                                val obj = JSONObject(json)
                                val rev = obj.optString("revision", "")
                                // The status must carry exactly the stored revision. An empty or
                                // different revision yields null and forces a full download.
                                if (rev.isEmpty() || rev != prevRev) return null
                                val locMap = obj.optJSONObject("locations") ?: return null
                                // Stations are matched to the locations object by id. A station
                                // with no entry, or whose entry has no "s" object, is kept
                                // unchanged. Each key of "s" maps to a status string.
                                val updated =
                                        base.stations.map { st ->
                                                val le = locMap.optJSONObject(st.id) ?: return@map st
                                                val sm = le.optJSONObject("s") ?: return@map st
                                                val statuses = HashMap<String, String>()
                                                for (k in sm.keys()) {
                                                        // A missing status is stored as "UNKNOWN"; Android's
                                                        // optString turns a number or JSON null into text,
                                                        // which counts as unknown.
                                                        statuses[k] = sm.optString(k, "UNKNOWN")
                                                }
                                                st.applyEvseStatuses(statuses)
                                        }
                                // The new snapshot keeps the static fields and station count from
                                // base. It takes generated_at and dynamic_max_updated from the
                                // status when they are present.
                                val newSnap =
                                        Snapshot(
                                                optStringOrNull(obj, "generated_at")
                                                                ?: base.generatedAt,
                                                base.staticMaxUpdated,
                                                optStringOrNull(obj, "dynamic_max_updated")
                                                                ?: base.dynamicMaxUpdated,
                                                base.stationCount,
                                                updated
                                        )
                                StationRepository.buildSearchText(newSnap)
                                synchronized(repository.lock) { repository.snapshot = newSnap }
                                repository.lastError = null
                                repository.lastRefresh = System.currentTimeMillis()
                                // Only last_refresh is saved. The ETag and revision stay as they
                                // were, so the next full request is still conditional on the old
                                // ETag.
                                repository.prefs
                                        .edit()
                                        .putLong("last_refresh", repository.lastRefresh)
                                        .apply()
                                repository.notifyListeners()
                                UpdateResult.UPDATED
                        } finally {
                                conn.disconnect()
                        }
                } catch (e: Throwable) {
                        null
                }
        }
}
