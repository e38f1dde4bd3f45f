/*
 * Sends one HTTP request with an optional JSON body to a path appended to BASE_URL and returns the
 * reply parsed as JSON. A caller builds a JsonApiRequest and calls execute, which opens a new
 * connection on each call; statuses of 400 or above raise an ApiException.
 */
package app.charge

import app.api.ApiException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class JsonApiRequest(
    private val path: String,
    private val timeoutMillis: Int,
    private val httpMethod: String,
    private val body: JSONObject?,
) {

    fun execute(): JSONObject {
        val connection = URL(BASE_URL + path).openConnection() as HttpURLConnection
        // Only the read timeout comes from the constructor; connecting is always limited to ten
        // seconds.
        connection.connectTimeout = 10_000
        connection.readTimeout = timeoutMillis
        connection.requestMethod = httpMethod
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "FortisiElladas/3.1.4")

        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { outputStream ->
                outputStream.write(body.toString().toByteArray(Charsets.UTF_8))
            }
        }

        val responseCode = connection.responseCode
        // errorStream may be null, so a missing stream becomes an empty string.
        val stream = if (responseCode >= 400) connection.errorStream else connection.inputStream
        val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        // An empty or unparsable reply becomes an empty JSONObject, so a 200 with no JSON returns
        // {} instead of throwing.
        val json = runCatching { JSONObject(responseText) }.getOrDefault(JSONObject())

        if (responseCode >= 400) {
            // A 404 whose error message is blank or absent throws "HTTP 404".
            val message = json.optJSONObject("error")
                ?.optString("message")
                ?.takeIf { it.isNotBlank() }
                ?: "HTTP $responseCode"
            throw ApiException(message)
        }

        return json
    }
}
