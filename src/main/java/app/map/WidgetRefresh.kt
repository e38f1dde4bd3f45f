/*
 * Refreshes the repository and broadcasts an update to any placed NearbyWidget instances. When
 * showBanner is set, it also puts the banner into a refreshing state first and shows a toast for
 * the result. In every case it then re-enables the banner action, updates the banner and refreshes
 * the visible fragment, if there is one.
 */
package app.map

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.maps.AppState
import app.station.UpdateResult
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import gr.evveren.fortisi.widget.NearbyWidget
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Refreshes the repository, asks the home-screen widgets to update and, when requested, reports the outcome in the banner and a toast.
private suspend fun widgetRefresh(showBanner: Boolean, activity: MainActivity) {
    if (showBanner) {
        activity.banner.setVisibility(View.VISIBLE)
        activity.bannerText.setText(R.string.banner_refreshing)
        activity.bannerAction.setEnabled(false)
    }
    val repository = AppState.repository()
    // showBanner is also the refresh argument, and launchWidgetRefresh passes its force flag here.
    val result = repository.refresh(showBanner)
    val appWidgetManager = AppWidgetManager.getInstance(activity)
    val widgetProvider = ComponentName(activity, NearbyWidget::class.java)
    val widgetIds = appWidgetManager.getAppWidgetIds(widgetProvider)
    // The broadcast is sent only when at least one widget is placed, and it carries their ids.
    if (!(widgetIds.size == 0)) {
        activity.sendBroadcast(((Intent(activity, NearbyWidget::class.java).setAction("android.appwidget.action.APPWIDGET_UPDATE")).putExtra("appWidgetIds", widgetIds)))
    }
    // The action is re-enabled even when showBanner is false.
    activity.bannerAction.setEnabled(true)
    if (showBanner) {
        // Each of the three UpdateResult values maps to its own toast message.
        val messageResId = when (result) {
            UpdateResult.UPDATED -> R.string.refresh_updated
            UpdateResult.NOT_MODIFIED -> R.string.refresh_unchanged
            UpdateResult.ERROR -> R.string.refresh_failed
        }
        Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show()
    }
    // Runs after the refresh, so it replaces the refreshing text set above.
    activity.updateBanner()
    activity.findVisibleFragment()?.let { fragment ->
        MainActivity.refreshFragment(fragment)
    }
}

// MainActivity.refreshData(force) starts this; the job ends with the activity's lifecycle scope.
fun launchWidgetRefresh(activity: MainActivity, force: Boolean): Job =
    activity.lifecycleScope.launch { widgetRefresh(force, activity) }
