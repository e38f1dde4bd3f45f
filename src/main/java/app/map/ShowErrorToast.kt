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
 * The speeds and labels arrays are read at the same index, across.
 */
suspend fun showErrorToast(
    station: Station,
    token: String,
    speeds: IntArray,
    across: Int,
    context: Activity,
    labels: Array<String>,
) {
    try {
        val result = ChargingApiClient.createWatch(station.id, token, speeds[across])
        // A positive result means a watch was created. Null, zero or a negative result is reported
        // as already existing.
        val msg = if (result != null && result > 0)
            context.getString(R.string.hint_created, result)
        else context.getString(R.string.hint_exists, labels[across])
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // Any exception lands here, including an out-of-range index. A null message prints as
        // empty.
        Toast.makeText(
            context, context.getString(R.string.hint_error, e.message ?: ""),
            Toast.LENGTH_LONG,
        ).show()
    }
}

// LaunchDialogClickListener starts this for the tapped duration.
fun launchShowErrorToast(
    scope: CoroutineScope,
    station: Station,
    token: String,
    speeds: IntArray,
    across: Int,
    context: Activity,
    labels: Array<String>,
): Job = scope.launch { showErrorToast(station, token, speeds, across, context, labels) }
