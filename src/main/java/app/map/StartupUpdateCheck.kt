package app.map

import androidx.lifecycle.lifecycleScope
import app.charge.UpdateNotifier
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.launch

// Loads the repository data, updates chips and banner, and starts the update check at most once a day.
private suspend fun startupUpdateCheck(activity: MainActivity) {
    AppState.getRepository().ensureLoaded()
    activity.updateChips()
    activity.updateBanner()
    // The loading indicator is cleared here only when the snapshot is older than 600 s.
    if (AppState.getRepository().getSnapshotAgeSeconds() > 600L) {
        activity.setLoading(false)
    }
    val prefs = activity.getSharedPreferences("fortisi", 0)
    val now = System.currentTimeMillis()
    // 86400000 ms is 24 hours, and a missing timestamp reads as 0, so the first launch always
    // checks.
    if (now - prefs.getLong("last_update_check", 0L) >= 86400000L) {
        activity.lifecycleScope.launch {
            UpdateNotifier.checkForUpdate(activity, prefs, now, true)
        }
    }
}
