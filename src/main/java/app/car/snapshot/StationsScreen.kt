package app.car.snapshot

import android.content.Intent
import android.net.Uri
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.charge.GeoUtils
import app.station.Station
import gr.evveren.fortisi.R
import kotlinx.coroutines.launch

/** The car's stations screen: the visible stations nearest to the driver, filled by [ScreenRefreshCoroutine]. */
class StationsScreen(carContext: CarContext) : Screen(carContext) {

    /** Nearest first; empty until the first refresh, and while no location is known. */
    var stations: List<Station> = emptyList()

    init {
        // Each start reloads the list; ScreenRefreshCoroutine redraws only while the screen is started.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycleScope.launch { ScreenRefreshCoroutine(carContext, this@StationsScreen).run() }
            }
        })
    }

    override fun onGetTemplate(): Template {
        val items = ItemList.Builder()
        for (station in stations) {
            items.addItem(
                Row.Builder()
                    .setTitle(station.name)
                    .addText(carContext.getString(R.string.widget_free_format, station.availablePoints, station.points))
                    // The car host hands the destination to its navigation app.
                    .setOnClickListener {
                        carContext.startCarApp(Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:${station.lat},${station.lon}")))
                    }
                    .build(),
            )
        }
        return ListTemplate.Builder()
            .setTitle(carContext.getString(R.string.app_name))
            .setSingleList(items.build())
            .build()
    }
}

/** Straight-line distance in metres from this station to the given point. */
fun Station.distanceMetersTo(lat: Double, lon: Double): Double = GeoUtils.haversineKm(this.lat, this.lon, lat, lon) * 1000

/**
 * The station as a vehicle with this connector can use it: only the charge points that take the
 * connector, with the point counts and status recounted from them, and its search text kept. A
 * station without charge-point details stays as it is.
 */
fun Station.withCompatibility(connector: String): Station {
    if (evses.isEmpty()) return this
    val usable = evses.filter { it.standards.contains(connector) }
    return Station(
        id, name, address, city, region, postalCode, lat, lon, operator, owner, suboperator, powerMaxKw, ac, dc,
        standards, usable.size, 0, 0, 0, usable.size, if (usable.isEmpty()) "UNKNOWN" else status, hasDynamic,
        price, priceAdHoc, priceDefault, priceSource, priceUpdated, freeConfirmed, tariffTypes, extraTimeCharge,
        extraParkingCharge, opening247, openingHours, imageUrl, imageLicense, tariffs, parkingType, directions,
        updated, usable,
    ).applyEvseStatuses(HashMap(usable.associate { it.id to it.status })).also { it.searchText = searchText }
}

/** The texts the car shows: the snapshot's own, since it holds one language. */
fun Station.localizedForDisplay(): Station = this
