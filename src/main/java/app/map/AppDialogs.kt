package app.map

import android.app.Activity
import androidx.lifecycle.LifecycleCoroutineScope
import app.station.Station
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gr.evveren.fortisi.R

/**
 * Subscribing to the install's ntfy topic: open it in the ntfy app, get the app, or confirm an
 * existing subscription. onSubscribed runs once the subscription is recorded.
 */
fun showNtfyDialog(activity: Activity, topic: String, onSubscribed: () -> Unit) {
    MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.ntfy_dialog_title)
        .setMessage(activity.getString(R.string.ntfy_dialog_message, topic))
        .setPositiveButton(R.string.ntfy_open_app, NtfySubscribeClickListener(true, activity, topic, onSubscribed))
        .setNeutralButton(R.string.ntfy_get_app, NtfySubscribeClickListener(false, activity, topic, onSubscribed))
        .setNegativeButton(R.string.ntfy_already_subscribed, DialogChoiceListener(activity, 5, onSubscribed))
        .show()
}

/** "Notify me when a point is free": the watch lasts the chosen number of hours. */
fun showWatchDialog(activity: Activity, station: Station, scope: LifecycleCoroutineScope) {
    val hours = intArrayOf(1, 2, 4, 8)
    val labels = hours.map { activity.resources.getQuantityString(R.plurals.watch_hours, it, it) }.toTypedArray()
    MaterialAlertDialogBuilder(activity)
        .setTitle(activity.getString(R.string.watch_dialog_title, station.name))
        .setItems(labels, LaunchDialogClickListener(scope, station, loadNtfyTopic(activity), hours, activity, labels))
        .setNegativeButton(R.string.cancel, null)
        .show()
}
