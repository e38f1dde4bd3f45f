package app.widget2

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import app.widget.StationWidgetUpdater

suspend fun updateNearbyWidgets(
    context: Context,
    ids: IntArray,
    pending: BroadcastReceiver.PendingResult,
    manager: AppWidgetManager,
) {
    try {
        // Built once and shared by every widget id.
        val views = StationWidgetUpdater.buildRemoteViews(context.applicationContext)
        ids.forEach { id -> manager.updateAppWidget(id, views) }
    } finally {
        // Runs even if building throws, so the pending broadcast is always finished.
        pending.finish()
    }
}
