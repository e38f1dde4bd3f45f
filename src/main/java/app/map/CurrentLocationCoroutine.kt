/*
 * Suspends until LocationManager.getCurrentLocation reports a fix from the first listed provider,
 * handing the continuation to LocationConsumer on the main executor; an empty provider list makes
 * first() throw.
 */
package app.map

import android.content.Context
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun currentLocationCoroutine(
    locationManager: LocationManager,
    validProviders: List<String>,
    context: Context
): Location? = suspendCancellableCoroutine { continuation ->
    locationManager.getCurrentLocation(
        validProviders.first(),
        null,
        context.mainExecutor,
        LocationConsumer(continuation)
    )
}
