/*
 * Turns a JSON snapshot, which may be gzip-compressed, into station model objects, and shares a
 * single station as plain text through the Android chooser. parseSnapshot peeks at the first bytes
 * to choose a decoder and reads the whole document as UTF-8. It then walks stations, their evses
 * and each evse's connectors from the inside out: it builds the connector list first, then the
 * Evse, then the Station. Bad entries are skipped one by one, but a missing stations array or a
 * result with no usable station aborts the whole parse. shareStation works on an already built
 * Station and does not depend on parsing.
 */
package app.stations

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.zip.GZIPInputStream

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import app.station.Evse
import app.station.Price
import app.station.Snapshot
import app.station.Station
import app.station.Connector

abstract class StationUtils {
    companion object {

        /**
         * Returns null only when the object itself is absent. A present but empty object still
         * yields a Price with currency "EUR" and unit "kWh". For example, {"min":0.3} gives a
         * Price with min 0.3, currency EUR and unit kWh, and its other numeric fields come from
         * optDoubleOrNull.
         */
        @JvmStatic fun parsePrice(obj: JSONObject?): Price? {
            if (obj == null) return null
            return Price(
                optDoubleOrNull(
                    obj,
                    "min"
                ), optDoubleOrNull(obj, "max"),
                obj.optString("currency", "EUR"),
                obj.optString("unit", "kWh"),
                optDoubleOrNull(
                    obj,
                    "flat_min"
                ),
                optDoubleOrNull(obj, "flat_max")
            )
        }

        @JvmStatic fun shareStation(activity: Activity, station: Station) {
            // Only non-null, non-blank parts are joined with ", ". For example, address "Main St"
            // with city null gives "Main St", and a blank address with a blank city gives an empty
            // string.
            val loc: String = listOfNotNull(station.address, station.city)
                .filter { it.isNotBlank() }.joinToString(", ")
            // The message comes from a formatted string resource filled with the name, the
            // location text and both coordinates as plain decimal strings.
            val message: String = activity.getString(
                2131886717,
                station.name,
                loc,
                station.lat.toString(),
                station.lon.toString()
            )
            val intent: Intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_SUBJECT, station.name)
            intent.putExtra(Intent.EXTRA_TEXT, message)
            // If starting the chooser throws, the exception is swallowed and a short toast is
            // shown instead, so sharing never crashes the activity.
            try {
                activity.startActivity(
                    Intent.createChooser(
                        intent,
                        activity.getString(2131886716)
                    )
                )
            } catch (e: Exception) {
                Toast.makeText(activity, 2131886280, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Besides the declared exceptions, this throws IllegalArgumentException when stations are
         * missing or none survive filtering. It throws ClassCastException when the top-level JSON
         * value is not an object.
         */
        @Throws(IOException::class, JSONException::class) @JvmStatic fun parseSnapshot(input: InputStream?): Snapshot {
            var stream: InputStream = BufferedInputStream(input)
            // Marking before peeking lets reset push the two magic bytes back, so the gzip decoder
            // or the reader starts at the first byte. Without the reset, the JSON would lose its
            // first two characters.
            stream.mark(2)
            val b1: Int = stream.read()
            val b2: Int = stream.read()
            stream.reset()
            // 0x1f 0x8b is the gzip header. Any other start, including a stream shorter than two
            // bytes where read returns -1, is read as uncompressed text.
            if (b1 == 0x1f && b2 == 0x8b) stream = GZIPInputStream(stream)
            // The whole decoded document is held in memory as one string before tokenizing.
            val raw: String = InputStreamReader(stream, Charsets.UTF_8).readText()

            val root: JSONObject = JSONTokener(raw).nextValue() as JSONObject
            val source: JSONObject? = root.optJSONObject("source")
            val reportedCounts: JSONObject? = root.optJSONObject("counts")
            // A missing "stations" key, or one whose value is not an array, aborts the parse
            // instead of yielding an empty snapshot.
            val stationsArr: JSONArray = root.optJSONArray("stations")
                ?: throw IllegalArgumentException("stations missing")
            // Capacity is sized to the array length, but the final list can be shorter because
            // invalid entries are skipped.
            val stations: MutableList<Station> =
                ArrayList(stationsArr.length())

            for (i in 0 until stationsArr.length()) {
                // optJSONObject gives null for entries that are not objects, such as numbers or
                // strings, and those entries are dropped without error.
                val so: JSONObject? = stationsArr.optJSONObject(i)
                if (so != null) {
                    val id: String = so.optString("id")
                    // A missing or blank id rejects the station. Evse ids are not checked this
                    // way.
                    val station: Station? = if (id.isBlank()) {
                        null
                    } else {
                        // isNull is true both for an absent key and for JSON null. The NaN default
                        // then catches values that are present but not numeric: "lat":"abc" gives
                        // NaN, while the numeric string "37.9" parses to 37.9.
                        if (!so.isNull("lat") && !so.isNull("lon")) {
                            val lat: Double = so.optDouble(
                                "lat", Double.NaN
                            )
                            val lon: Double = so.optDouble(
                                "lon", Double.NaN
                            )
                            if (!java.lang.Double.isNaN(lat) && !java.lang.Double.isNaN(lon)) {
                                // The main price, the ad-hoc price and the default price all go
                                // through parsePrice, so each is null only when its key holds no
                                // object.
                                val priceObj: JSONObject? = so.optJSONObject("price")
                                val price: Price? = parsePrice(priceObj)
                                val evseArr: JSONArray? = so.optJSONArray("evses")
                                val evses: MutableList<Evse> =
                                    ArrayList(if (evseArr != null) evseArr.length() else 0)

                                if (evseArr != null) {
                                    for (j in 0 until evseArr.length()) {
                                        // An evse that is not an object is skipped. An evse
                                        // without a "connectors" array is still kept, with an
                                        // empty connector list.
                                        val ev: JSONObject? = evseArr.optJSONObject(j)
                                        if (ev != null) {
                                            val connArr: JSONArray? = ev.optJSONArray("connectors")
                                            val connectors: MutableList<Connector> =
                                                ArrayList(if (connArr != null) connArr.length() else 0)

                                            if (connArr != null) {
                                                for (k in 0 until connArr.length()) {
                                                    val co: JSONObject? = connArr.optJSONObject(k)
                                                    if (co != null) {
                                                        // A connector's standard defaults to "UNKNOWN",
                                                        // format and power_type default to empty strings,
                                                        // and both extra-charge flags default to false.
                                                        connectors.add(
                                                            Connector(
                                                                co.optString("standard", "UNKNOWN"),
                                                                co.optString("format", ""),
                                                                co.optString("power_type", ""),
                                                                optDoubleOrNull(
                                                                    co,
                                                                    "power_kw"
                                                                ),
                                                                optDoubleOrNull(
                                                                    co,
                                                                    "price_kwh"
                                                                ),
                                                                optDoubleOrNull(
                                                                    co,
                                                                    "price_flat"
                                                                ),
                                                                co.optBoolean("price_time", false),
                                                                co.optBoolean(
                                                                    "price_parking",
                                                                    false
                                                                ),
                                                                parseTariffs(co.optJSONArray("tariffs"))
                                                            )
                                                        )
                                                    }
                                                }
                                            }

                                            // Each Evse is built only after its connectors are
                                            // collected. A missing evse id becomes an empty
                                            // string, and status defaults to "UNKNOWN".
                                            evses.add(
                                                Evse(
                                                    ev.optString("id"),
                                                    ev.optString("status", "UNKNOWN"),
                                                    optDoubleOrNull(
                                                        ev,
                                                        "power_kw"
                                                    ),
                                                    stringList(ev.optJSONArray("standards")),
                                                    stringList(ev.optJSONArray("acdc")),
                                                    connectors,
                                                    optStringOrNull(ev, "updated")
                                                )
                                            )
                                        }
                                    }
                                }

                                // The name falls back to the id when it is missing or blank.
                                // "points" defaults to the number of evses actually parsed; for
                                // example, three valid evses and no "points" key give 3. The other
                                // point counts default to 0. opening_247 has three states: null
                                // when the key is absent or null, otherwise its boolean value.
                                Station(
                                    id,
                                    so.optString("name").ifBlank { id },
                                    optStringOrNull(so, "address"),
                                    optStringOrNull(so, "city"),
                                    optStringOrNull(so, "region"),
                                    optStringOrNull(so, "postal_code"),
                                    lat,
                                    lon,
                                    optStringOrNull(so, "operator"),
                                    optStringOrNull(so, "owner"),
                                    optStringOrNull(so, "suboperator"),
                                    optDoubleOrNull(so, "power_max_kw"),
                                    so.optBoolean("ac", false),
                                    so.optBoolean("dc", false),
                                    stringList(so.optJSONArray("standards")),
                                    so.optInt("points", evses.size),
                                    so.optInt("available_points", 0),
                                    so.optInt("charging_points", 0),
                                    so.optInt("out_of_order_points", 0),
                                    so.optInt("unknown_points", 0),
                                    so.optString("status", "UNKNOWN"),
                                    so.optBoolean("has_dynamic", false),
                                    price,
                                    parsePrice(
                                        so.optJSONObject("price_ad_hoc")
                                    ),
                                    parsePrice(
                                        so.optJSONObject("price_default")
                                    ),
                                    optStringOrNull(so, "price_source"),
                                    optStringOrNull(so, "price_updated"),
                                    so.optBoolean("free_confirmed", false),
                                    stringList(so.optJSONArray("tariff_types")),
                                    so.optBoolean("extra_time_charge", false),
                                    so.optBoolean("extra_parking_charge", false),
                                    if (so.isNull("opening_247")) null else so.optBoolean(
                                        "opening_247",
                                        false
                                    ),
                                    optStringOrNull(so, "opening_hours"),
                                    optStringOrNull(so, "image_url"),
                                    optStringOrNull(so, "image_license"),
                                    parseTariffs(so.optJSONArray("tariffs")),
                                    optStringOrNull(so, "parking_type"),
                                    optStringOrNull(so, "directions"),
                                    optStringOrNull(so, "updated"),
                                    evses
                                )
                            } else {
                                // The coordinates exist but are not numeric, so the station is
                                // dropped.
                                null
                            }
                        } else {
                            // A latitude or longitude that is missing or null drops the station.
                            null
                        }
                    }

                    // Kept stations stay in their input order. Rejected entries leave no gap or
                    // placeholder.
                    if (station != null) {
                        stations.add(station)
                    }
                }
            }

            // When every entry was rejected, the parse fails, so callers never receive a snapshot
            // with an empty station list.
            if (stations.isEmpty()) {
                throw IllegalArgumentException("empty stations")
            } else {
                Log.i(
                    "SnapshotParser",
                    "Φορτώθηκαν ${stations.size} σταθμοί"
                )
                // The station count prefers counts.stations from the file over the parsed size, so
                // the two can differ. For example, a file that reports 120 with 5 entries rejected
                // yields a count of 120 and a list of 115. Both source timestamps are null when
                // the "source" object is absent.
                return Snapshot(
                    optStringOrNull(root, "generated_at"),
                    if (source != null) optStringOrNull(source, "static_max_updated") else null,
                    if (source != null) optStringOrNull(source, "dynamic_max_updated") else null,
                    if (reportedCounts != null) reportedCounts.optInt("stations", stations.size) else stations.size,
                    stations
                )
            }
        }
    }
}
