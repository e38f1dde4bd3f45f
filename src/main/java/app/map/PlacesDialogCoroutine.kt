/*
 * Fetches the server-side watches for the stored topic and lists them in a dialog, each as a
 * station name plus last-check time; a failed fetch or an empty list ends with a toast instead.
 */
package app.map

import android.content.Context
import android.widget.Toast
import app.charge.ChargingApiClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.maps.AppState
import gr.evveren.fortisi.R
import kotlin.math.min

suspend fun placesDialogCoroutine(context: Context, host: SettingsFragment) {
    val items = try {
        ChargingApiClient.getWatches(loadNtfyTopic(context))
    } catch (error: Throwable) {
        Toast.makeText(
            context,
            host.getString(R.string.settings_alert_load_error, error.message.orEmpty()),
            Toast.LENGTH_LONG
        ).show()
        return
    }
    if (items.isEmpty()) {
        Toast.makeText(context, R.string.settings_alert_empty, Toast.LENGTH_SHORT).show()
        return
    }
    
    val repository = AppState.repository()
    val placeNames = items.map { watch ->
        // Prefer the station's name when the id is known.
        val name = repository.findStation(watch.first)?.name ?: watch.first
        // Time of day from an ISO date-time, trimmed to HH:mm.
        val time = watch.second.substringAfter('T')
        // Example: "…T08:30:15" gives "08:30"; a value without 'T' is used whole, and one shorter
        // than five characters is kept uncut.
        val lastCheck = host.getString(R.string.settings_alert_last_check, time.substring(0, min(5, time.length)))
        "$name — $lastCheck"
    }.toTypedArray()
    
    MaterialAlertDialogBuilder(context).apply {
        setTitle(R.string.settings_alert_title)
        // The tapped watch is deleted on the server.
        setItems(placeNames, DialogActionListener(host, context, items, 2))
        setNegativeButton(R.string.action_close, null)
    }.show()
}
