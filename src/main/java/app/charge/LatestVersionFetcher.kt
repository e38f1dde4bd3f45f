/*
 * Downloads a JSON document from a fixed address and reads a version name and version code from
 * it. fetch blocks on network I/O and returns a pair only for a 200 reply with a non-blank
 * "version" and a positive "versionCode"; every other outcome yields null.
 */
package app.charge

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object LatestVersionFetcher {

    private const val VERSION_CHECK_URL =
        "https://downloads.example/apk/fortisi-elladas-version.json"

    fun fetch(): Pair<String, Int>? {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(VERSION_CHECK_URL)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "FortisiElladas/3.1.4")

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val response = connection.inputStream.use { it.bufferedReader().readText() }
                val json = JSONObject(response)
                val latestName = json.optString("version", "")
                val latestCode = json.optInt("versionCode", 0)
                if (latestName.isNotBlank() && latestCode > 0) {
                    Pair(latestName, latestCode)
                } else null
            } else null
        } catch (_: Exception) {
            null
        } finally {
            // connection is still null here if building the URL threw, so the safe call is needed.
            connection?.disconnect()
        }
    }
}
