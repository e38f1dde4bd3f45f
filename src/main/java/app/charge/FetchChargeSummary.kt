/*
 * Fetches the car's charge summary over HTTP, turns the JSON reply into a ChargeSummary and stores
 * it in ChargeCache.cached before returning it. A non-200 status or a reply whose "ok" flag is not
 * true ends in ApiException. The blocking network work runs on whatever thread calls it, so
 * FetchChargeSummary wraps it as a block for withContext. loadCarState hands its continuation to
 * ChargeCache.loadCarState, which either returns the state at once or resumes the caller later.
 */
package app.charge

import android.content.Context
import app.error.ApiException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Fetches the charge summary, authenticating with the X-Code header, and caches
 * the parsed state.
 */
suspend fun fetchChargeSummary(apiCode: String): ChargeSummary {
    val url = URL("https://api.example/charge/api/gac/summary")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 60_000
        setRequestProperty("X-Code", apiCode)
        setRequestProperty("Accept", "application/json")
    }
    // Reading responseCode sends the request; an unreachable host throws here as an IOException,
    // not an ApiException.
    val status = conn.responseCode
    // 401 is checked first so a rejected code gets its own message and not the generic one.
    if (status == 401) throw ApiException("wrong_code")
    if (status != 200) throw ApiException("HTTP ${conn.responseCode}")
    val body = conn.inputStream.bufferedReader().use { it.readText() }
    val json = JSONObject(body)
    // A body without "ok" counts as false, so the request still fails even though the status was
    // 200.
    if (!json.optBoolean("ok")) throw ApiException(json.optString("error"))
    // Zero, negative or missing values become null: charge_power_kw 0.0 or
    // estimated_charge_minutes 0 both give null; the last field is the local time of this fetch.
    val state = ChargeSummary(
        json.optDouble("soc"),
        if (json.isNull("range_km")) null else json.optInt("range_km"),
        json.optBoolean("charging"),
        json.optBoolean("plugged_in"),
        json.optDouble("charge_power_kw").takeIf { !it.isNaN() && it > 0.0 },
        if (json.isNull("estimated_charge_minutes")) null
            else json.optInt("estimated_charge_minutes").takeIf { it > 0 },
        if (json.isNull("updated_ms")) null else json.optLong("updated_ms"),
        System.currentTimeMillis(),
    )
    // The cache is written only after every check has passed, so a failed fetch leaves the
    // previous state in place.
    ChargeCache.cached = state
    return state
}

/** The fetch as a block for withContext: withContext(Dispatchers.IO, FetchChargeSummary(code)). */
class FetchChargeSummary(private val code: String) : suspend (CoroutineScope) -> ChargeSummary {
    override suspend fun invoke(scope: CoroutineScope): ChargeSummary = fetchChargeSummary(code)
}

/** ChargeCache.loadCarState for Kotlin: the stored car's state, cached for 50 s; null without a car code. */
suspend fun loadCarState(context: Context, forceRefresh: Boolean): ChargeSummary? =
    suspendCoroutineUninterceptedOrReturn { ChargeCache.loadCarState(context, forceRefresh, it) }
