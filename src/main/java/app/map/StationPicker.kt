/*
 * Resolves a text query into one Place for the callback, merging geocoder results with at most
 * three matching stations; a geocoder failure just leaves the stations.
 */
package app.map

import android.widget.Toast
import app.charge.ChargingApiClient
import app.charge.Place
import app.maps.AppState
import app.station.searchStations
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gr.evveren.fortisi.R

class StationPicker(private val fragment: RouteFragment, private val query: String, private val callback: (Place) -> Unit) {
    suspend fun pick() {
        val geocodedPlaces = runCatching { ChargingApiClient.geocode(query) }.getOrDefault(emptyList())
        // Station detail is built from the operator, with an empty string when it is null.
        val stationPlaces = AppState.repository().searchStations(query).take(3).map { station ->
            Place(station.name, fragment.getString(R.string.home_station_operator, station.operator.orEmpty()), station.lat, station.lon)
        }
        val choices = geocodedPlaces + stationPlaces
        if (choices.isEmpty()) {
            Toast.makeText(fragment.requireContext(), R.string.home_no_results, Toast.LENGTH_SHORT).show()
        } else if (choices.size == 1) {
            callback(choices[0])
        } else {
            // The tapped index maps straight back into choices, and each row shows the name and
            // detail.
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(R.string.alert_choose_place)
                .setItems(choices.map { "${it.name}\n${it.detail}" }.toTypedArray()) { _, which ->
                    callback(choices[which])
                }
                .show()
        }
    }

}
