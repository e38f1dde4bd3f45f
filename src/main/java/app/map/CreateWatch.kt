/*
 * Creates a watch for a station through ChargingApiClient for the hour count at the chosen index,
 * then reports the outcome in a long toast. launchCreateWatch runs it in a scope supplied by the
 * caller and returns the Job.
 */
package app.map

import android.app.Activity
import android.widget.Toast
import app.charge.ChargingApiClient
import app.station.Station
import gr.evveren.fortisi.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The hours and labels arrays are read at the same index.
 */
suspend fun createWatch(
    station: Station,
    topic: String,
    hours: IntArray,
    index: Int,
    context: Activity,
    labels: Array<String>,
) {
    try {
        // The index reads hours here, inside the try, so an index outside either array is caught
        // below as an error. For example, hours [1, 2, 4] with index 2 sends 4.
        val result = ChargingApiClient.createWatch(station.id, topic, hours[index])
        // Only a positive result counts as created. A null, zero or negative result shows the
        // label at the same index instead.
        val msg = if (result != null && result > 0)
            context.getString(R.string.hint_created, result)
        else context.getString(R.string.hint_exists, labels[index])
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // If the exception has no message, the error text gets an empty string.
        Toast.makeText(
            context, context.getString(R.string.hint_error, e.message ?: ""),
            Toast.LENGTH_LONG,
        ).show()
    }
}

// LaunchDialogClickListener starts this for the tapped duration.
fun launchCreateWatch(
    scope: CoroutineScope,
    station: Station,
    topic: String,
    hours: IntArray,
    index: Int,
    context: Activity,
    labels: Array<String>,
): Job = scope.launch { createWatch(station, topic, hours, index, context, labels) }
