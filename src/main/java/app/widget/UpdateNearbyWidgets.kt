/*
 * Builds one set of station widget views and pushes it to every given widget id. The finally block
 * finishes the broadcast's PendingResult even when building or updating throws.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun updateNearbyWidgets(
    context: Context,
    ids: IntArray,
    pending: BroadcastReceiver.PendingResult,
    manager: AppWidgetManager,
) {
    try {
        // The application context is passed, so the work does not hold the receiver's context.
        val views = StationWidgetUpdater.updateWidget(context.applicationContext)
        ids.forEach { id -> manager.updateAppWidget(id, views) }
    } finally {
        pending.finish()
    }
}

/** NearbyWidget.onUpdate's work: runs [updateNearbyWidgets] on the widget's scope. */
fun launchUpdateNearbyWidgets(
    scope: CoroutineScope,
    context: Context,
    ids: IntArray,
    pending: BroadcastReceiver.PendingResult,
    manager: AppWidgetManager,
): Job = scope.launch { updateNearbyWidgets(context, ids, pending, manager) }
