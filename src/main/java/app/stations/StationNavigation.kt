/*
 * Starts directions to a station. NavTo.go is tried first. When it returns false, the coordinates
 * go to another app through a fixed list of intents, tried in order until one starts. If none
 * starts, a long toast is shown.
 */
package app.stations

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import gr.evveren.fortisi.ui.NavTo

import app.station.Station

object StationNavigation {
        @JvmStatic fun navigateToStation(activity: Activity, station: Station) {
            if (NavTo.go(activity, station.lat, station.lon, station.name)) return
            navigateExternally(activity, station.lat, station.lon, station.name)
        }

        /** Directions to (lat, lon) in another app: the first candidate that starts wins. */
        @JvmStatic fun navigateExternally(activity: Activity, lat: Double, lon: Double, label: String?) {
            // The label is URI-encoded so spaces or parentheses in it cannot break the geo query.
            val name: String = Uri.encode(label)

            // The order sets the preference: the Google Maps app, any navigation handler, a
            // labelled geo point, a bare geo point, then the web directions URL.
            val candidates = arrayOf(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=$lat,$lon&mode=d")
                ).setPackage("com.google.android.apps.maps"),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=$lat,$lon&mode=d")
                ),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:$lat,$lon?q=$lat,$lon($name)")
                ),
                Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lon")),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lon")
                )
            )

            for (intent in candidates) {
                try {
                    // startActivity throws when no app handles the intent, and the loop then moves
                    // on to the next candidate.
                    activity.startActivity(intent)
                    return
                } catch (e: Exception) {
                    // keep trying
                }
            }

            Toast.makeText(activity, 2131886563, Toast.LENGTH_LONG).show()
        }
}
