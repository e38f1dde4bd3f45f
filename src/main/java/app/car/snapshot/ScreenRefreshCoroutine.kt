/*
 * Loads the station list for the car screen: it refreshes stale repository data, orders stations
 * by distance from the best known location, stores the list on the screen and asks the car host to
 * redraw. Call run from a coroutine; it sets screen.stations before it invalidates, so the redraw
 * reads the new list.
 */
package app.car.snapshot

import androidx.car.app.CarContext
import androidx.lifecycle.Lifecycle
import app.maps.AppState
import app.station.Station
import app.station.StationRepository

/** Coroutine που τρέχει την ανανέωση δεδομένων του {@link StationsScreen} στο background. */
class ScreenRefreshCoroutine(
        private val carContext: CarContext, private val screen: StationsScreen) {

        suspend fun run() {
                val repository = StationRepository.getInstance(carContext)
                // This runs before snapshotAgeSeconds is read, so the age check at the next step
                // is made against whatever ensureLoaded leaves in place.
                repository.ensureLoaded()
                // Ανανέωση μόνο όταν το snapshot είναι παλαιότερο από 600 δευτερόλεπτα.
                if (repository.snapshotAgeSeconds > 600L) {
                        // runCatching discards any refresh failure, so the screen is still filled
                        // from the snapshot already held.
                        runCatching { repository.refresh(false) }
                }
                // The repository location comes first and the saved AppState location is the
                // fallback; if both are null, the screen gets an empty list.
                val location = repository.location ?: AppState.lastLocation(carContext)
                val profile = AppState.vehicleProfile(carContext)
                // Falls back to "CCS2" when there is no vehicle profile or the profile has no
                // connector.
                val connectorType = profile?.connector ?: "CCS2"
                var stations: List<Station> = emptyList()
                if (location != null) {
                        val snapshot = repository.snapshot
                        val all = snapshot?.stations ?: emptyList()
                        // Steps run in this order: compatibility is set for the chosen connector,
                        // stations are sorted nearest first, then localized, then filtered.
                        // Filtering last drops entries but keeps the distance order.
                        stations =
                                all
                                        .asSequence()
                                        .map { it.withCompatibility(connectorType) }
                                        .sortedBy {
                                                it.distanceMetersTo(
                                                        location.first,
                                                        location.second
                                                )
                                        }
                                        .map { it.localizedForDisplay() }
                                        .filter { repository.isVisible(it) }
                                        .toList()
                }
                screen.stations = stations
                // Only STARTED or RESUMED screens are invalidated. At a lower state the new list
                // is stored but no redraw is requested.
                if (screen.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        screen.carContext.getCarService(
                                androidx.car.app.AppManager::class.java
                        )
                                .invalidate()
                }
        }
}
