package app.stations

import app.station.Tariff
import app.station.TariffComponent
import org.json.JSONArray
import org.json.JSONObject

/** A number, or null when the key is missing, JSON null or not numeric. */
fun optDoubleOrNull(obj: JSONObject, key: String): Double? = obj.optDouble(key).takeUnless { it.isNaN() }

/** A string, or null when the key is missing, JSON null or blank (Android's optString gives "null" for JSON null). */
fun optStringOrNull(obj: JSONObject, key: String): String? =
    if (obj.isNull(key)) null else obj.optString(key).takeUnless { it.isBlank() }

/** The strings of an array; empty for a missing array. */
fun stringList(arr: JSONArray?): List<String> = if (arr == null) emptyList() else List(arr.length()) { arr.optString(it) }

/** Tariffs: { currency, type, components: [ { type, price, step_size, vat } ] }; non-object entries are skipped. */
fun parseTariffs(arr: JSONArray?): List<Tariff> = objects(arr).map { t ->
    Tariff(t.optString("currency", "EUR"), t.optString("type", ""), objects(t.optJSONArray("components")).map { c ->
        TariffComponent(c.optString("type", ""), c.optDouble("price", 0.0), optDoubleOrNull(c, "step_size"), optDoubleOrNull(c, "vat"))
    })
}

private fun objects(arr: JSONArray?): List<JSONObject> =
    if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
