package app.charge

import app.error.ApiException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the charge summary, authenticating with the X-Code header, and caches
 * the parsed state.
 */
suspend fun fetchChargeSummary(apiCode: String): CarState {
    val url = URL("https://api.example/charge/api/gac/summary")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 60_000
        setRequestProperty("X-Code", apiCode)
        setRequestProperty("Accept", "application/json")
    }
    val code = conn.responseCode
    // 401 gets its own key so callers can tell a rejected code from other HTTP failures.
    if (code == 401) throw ApiException("wrong_code")
    if (code != 200) throw ApiException("HTTP ${conn.responseCode}")
    val body = conn.inputStream.bufferedReader().use { it.readText() }
    val json = JSONObject(body)
    // A 200 response can still report failure through ok.
    if (!json.optBoolean("ok")) throw ApiException(json.optString("error"))
    // Missing or non-positive power and minutes become null; a missing soc stays NaN.
    val state = CarState(
        soc = json.optDouble("soc"),
        rangeKm = if (json.isNull("range_km")) null else json.optInt("range_km"),
        charging = json.optBoolean("charging"),
        pluggedIn = json.optBoolean("plugged_in"),
        chargePowerKw = json.optDouble("charge_power_kw").takeIf { !it.isNaN() && it > 0.0 },
        estimatedChargeMinutes = if (json.isNull("estimated_charge_minutes")) null
            else json.optInt("estimated_charge_minutes").takeIf { it > 0 },
        updatedMs = if (json.isNull("updated_ms")) null else json.optLong("updated_ms"),
        fetchedMs = System.currentTimeMillis(),
    )
    // Reached only on success, so any failure keeps the previous cache.
    ChargeCache.cached = state
    return state
}
