package app.map

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.charge.UpdateNotifier
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Loads the repository data, updates chips and banner, and starts the update check at most once a day.
private suspend fun startupUpdateCheck(activity: MainActivity) {
    AppState.repository().ensureLoaded()
    activity.updateChips()
    activity.updateBanner()
    // A refresh (not forced) runs only when the snapshot is older than 600 s.
    if (AppState.repository().getSnapshotAgeSeconds() > 600L) {
        activity.refreshData(false)
    }
    val prefs = activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
    val now = System.currentTimeMillis()
    // 86400000 ms is 24 hours, and a missing timestamp reads as 0, so the first launch always
    // checks.
    if (now - prefs.getLong("last_update_check", 0L) >= 86400000L) {
        activity.lifecycleScope.launch {
            UpdateNotifier.checkForUpdate(activity, prefs, now, true)
        }
    }
}

// Launched from MainActivity.onStart.
fun launchStartupUpdateCheck(activity: MainActivity): Job =
    activity.lifecycleScope.launch { startupUpdateCheck(activity) }

// The manual check of the About screen (silent = false).
fun launchUpdateCheck(activity: ComponentActivity, prefs: SharedPreferences, now: Long, silent: Boolean): Job =
    activity.lifecycleScope.launch { UpdateNotifier(activity, prefs, now, silent).notify() }
