/*
 * Calls a charging-route HTTP API from coroutines and turns its JSON replies into model objects.
 * Each public suspend function builds a path, URL-encoding its text arguments, and passes it to
 * request. request does blocking HttpURLConnection I/O on Dispatchers.IO and parses the reply
 * body. On a non-2xx status it throws an Exception carrying the server's "error" text. Callers
 * cast the parsed value to JSONObject, so a top-level array or scalar reply fails with
 * ClassCastException. Missing arrays are read as empty lists, and absent optional numbers become
 * null through the opt helpers at the end of the object.
 */
package app.charge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object ChargingApiClient {
    const val BASE_URL = "https://charging.example/api/v1"

    /**
     * Uses Double's default toString with no encoding, so Pair(52.5, 13.4) gives "52.5,13.4".
     */
    fun pointParam(point: Pair<Double, Double>): String = "${point.first},${point.second}"

    suspend fun getRoutes(req: RouteRequest): List<RoutePlan> {
        // From, to and the numeric fields go into the query unencoded; only the avoid list and the
        // via list are encoded.
        val base = StringBuilder("?from=${pointParam(req.from)}&to=${pointParam(req.to)}" +
            "&battery_kwh=${req.batteryKwh}&soc=${req.socPercent}&consumption=${req.consumption}" +
            "&car_kw=${req.carDcKw}&min_kw=${req.minKw}&mass_kg=${req.massKg}")
        val options = req.options
        // Alternatives are requested only when asked for and with no via points.
        if (options.alternatives && req.via.isEmpty()) base.append("&alternatives=2")
        val avoid = options.avoidList()
        if (avoid.isNotEmpty()) base.append("&avoid=").append(URLEncoder.encode(avoid, "UTF-8"))
        if (req.via.isNotEmpty()) {
            // Via points are joined with ";" first and then encoded as one value, so the separator
            // and commas reach the server percent-encoded.
            val viaPoints = req.via.joinToString(";") { pointParam(it) }
            base.append("&via=").append(URLEncoder.encode(viaPoints, "UTF-8"))
        }
        // steps=1 is always added last; when steps is false, the StringBuilder itself is
        // concatenated into the path.
        val path = "/route" + (if (req.steps) "${base}&steps=1" else base)
        // Route planning gets a longer timeout; a response without "routes" is parsed as a single plan.
        val json = request(path, timeoutMs = 60000) as JSONObject
        val arr = json.optJSONArray("routes") ?: return listOf(parseRoute(json))
        // Whether "routes" is absent or empty, the top-level object is parsed as the only plan, so
        // the result never has fewer than one plan.
        return if (arr.length() == 0) listOf(parseRoute(json))
            else List(arr.length()) { parseRoute(arr.getJSONObject(it)) }
    }

    suspend fun getRouteAlerts(id: String): List<RoadAlert> {
        val json = request("/route/alerts?id=${URLEncoder.encode(id, "UTF-8")}", timeoutMs = 90000) as JSONObject
        val arr = json.optJSONArray("alerts") ?: JSONArray()
        return List(arr.length()) { arr.getJSONObject(it).let {
            RoadAlert(it.optString("kind"), it.optDouble("lat"), it.optDouble("lon"),
                if (it.isNull("maxspeed")) null else it.optInt("maxspeed"),
                it.optInt("idx"), it.optDouble("along_km")) } }
    }

    suspend fun getOccupancy(id: String): Occupancy {
        val json = request("/occupancy/${URLEncoder.encode(id, "UTF-8")}") as JSONObject
        val arr = json.optJSONArray("slots") ?: JSONArray()
        // Null slots stay null so each index keeps its position, as in [3, null, 5].
        val slots = List(arr.length()) { if (arr.isNull(it)) null else arr.optInt(it) }
        val bestNext = json.optJSONObject("best_next_hours")
        return Occupancy(slots,
            if (json.isNull("now")) null else json.optInt("now"),
            json.getStringList("today_busy"), json.getStringList("weekday_busy"), json.getStringList("weekend_busy"),
            bestNext?.optString("hour"), bestNext?.optInt("busy"), json.optBoolean("enough_data"))
    }

    suspend fun createWatch(id: String, topic: String, hours: Int): Int? {
        val body = JSONObject().put("id", id).put("topic", topic).put("hours", hours)
        val json = request("/watch", "POST", body) as JSONObject
        // isNull is true both for a missing key and for JSON null, so either case returns null.
        return if (json.isNull("available_now")) null else json.optInt("available_now")
    }

    suspend fun deleteWatch(id: String, topic: String) {
        // The reply body is discarded, but a non-2xx status still throws through request.
        request("/watch?id=${URLEncoder.encode(id, "UTF-8")}&topic=${URLEncoder.encode(topic, "UTF-8")}", "DELETE")
    }

    suspend fun getWatches(topic: String): List<Pair<String, String>> {
        val json = request("/watch?topic=${URLEncoder.encode(topic, "UTF-8")}") as JSONObject
        val arr = json.optJSONArray("watches") ?: JSONArray()
        // Each pair holds id and expiry text, and missing fields become "".
        return List(arr.length()) { arr.getJSONObject(it).let { Pair(it.optString("id"), it.optString("expires")) } }
    }

    /** Turn a place name into a list of matches (forward geocoding). Empty if nothing found. */
    suspend fun geocode(q: String): List<Place> {
        val json = request("/geocode?q=${URLEncoder.encode(q, "UTF-8")}") as JSONObject
        val arr = json.optJSONArray("results") ?: JSONArray()
        return List(arr.length()) { arr.getJSONObject(it).let {
            Place(it.optString("name"), it.optString("detail"), it.optDouble("lat"), it.optDouble("lon"))
        }}
    }

    suspend fun request(path: String, method: String = "GET",
                        body: JSONObject? = null, timeoutMs: Int = 20000): Any = withContext(Dispatchers.IO) {
        val conn = URL(BASE_URL + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 10000
        conn.readTimeout = timeoutMs
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // doOutput must be set before the body is written, and the body must be written before
            // responseCode is read, because reading it sends the request.
            conn.outputStream.write(body.toString().toByteArray())
        }
        // errorStream can be null, for example when there is no body; that case falls through to
        // an empty JSONObject.
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // nextValue can return a JSONObject, a JSONArray, a String or a number, which is why the
        // return type is Any.
        val parsed = if (text.isBlank()) JSONObject() else JSONTokener(text).nextValue()
        if (conn.responseCode !in 200..299) {
            // The "HTTP <code>" text is used when the error body has no "error" text.
            val err = (parsed as? JSONObject)?.optString("error").orEmpty().ifBlank { "HTTP ${conn.responseCode}" }
            throw Exception(err)
        }
        parsed
    }

    fun JSONObject.getStringList(key: String): List<String> {
        val arr = optJSONArray(key) ?: return emptyList()
        return List(arr.length()) { arr.optString(it) }
    }

    fun parseRoute(r: JSONObject): RoutePlan {
        val stopsArr = r.optJSONArray("stops") ?: JSONArray()
        val stops = List(stopsArr.length()) {
            val s = stopsArr.getJSONObject(it)
            // A blank operator becomes null, and a missing power_max_kw arrives from optDouble as
            // NaN, which is mapped to null.
            RouteStop(s.optString("id"), s.optString("name"), s.optString("operator").ifBlank { null },
                s.optDouble("lat"), s.optDouble("lon"), s.optDouble("power_max_kw").let { v -> if (v.isNaN()) null else v },
                s.optDouble("along_km"), s.optDouble("detour_km"), s.optInt("arrival_soc"),
                s.optInt("depart_soc"), s.optInt("charge_minutes"),
                if (s.isNull("cost_eur")) null else s.optDouble("cost_eur"), s.optIntOrNull("available_points"),
                s.optIntOrNull("points"), s.optInt("idx", -1))
        }
        val geoArr = r.optJSONArray("geometry") ?: JSONArray()
        // Each geometry entry must be an array of at least two numbers; getJSONArray and getDouble
        // throw otherwise.
        val geometry = List(geoArr.length()) { geoArr.getJSONArray(it).let { p -> Pair(p.getDouble(0), p.getDouble(1)) } }
        val energy = r.optJSONArray("energy")?.let { arr -> List(arr.length()) { arr.optDouble(it) } } ?: emptyList()
        val maneuvers = r.optJSONArray("maneuvers")?.let { arr ->
            List(arr.length()) { arr.getJSONObject(it).let { m ->
                Maneuver(m.optInt("type"), m.optString("text"), m.optString("alert"),
                    m.optString("pre"), m.optString("post"),
                    m.optString("street"), m.optDouble("length_km", 0.0), m.optInt("seconds"), m.optInt("idx")) } }
        } ?: emptyList()
        // Required numeric fields that are missing default to 0 through optInt and optDouble,
        // while the optional ones go through the OrNull helpers.
        return RoutePlan(r.optDouble("distance_km"), r.optInt("drive_minutes"),
            r.optInt("charge_minutes"), r.optInt("total_minutes"), r.optInt("arrival_soc"),
            r.optInt("range_km"), stops, geometry, r.optString("disclaimer"), r.optString("attribution"),
            r.optString("label"), r.optJSONArray("tags")?.let { a -> List(a.length()) { a.optString(it) } } ?: emptyList(),
            r.optIntOrNull("arrival_range_km"), r.optIntOrNull("min_soc"),
            r.optDouble("energy_kwh").let { if (it.isNaN()) null else it },
            r.optDouble("consumption_kwh_100km").let { if (it.isNaN()) null else it }, r.optIntOrNull("ascent_m"),
            r.optBooleanOrNull("has_toll"), r.optBooleanOrNull("has_highway"), r.optBooleanOrNull("has_ferry"),
            energy, maneuvers, r.optString("route_id").ifBlank { null })
    }

    /**
     * Returns null for a missing key or a JSON null; any other value is coerced by optInt, so
     * unparseable text gives 0.
     */
    fun JSONObject.optIntOrNull(key: String): Int? = if (isNull(key) || !has(key)) null else optInt(key)
    fun JSONObject.optBooleanOrNull(key: String): Boolean? = if (isNull(key) || !has(key)) null else optBoolean(key)
}
