package app.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Every 10 minutes refreshes the station data and updates the banner, bound to the activity's lifecycle.
private suspend fun refreshPeriodically(activity: MainActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (true) {
            // 600000 ms is 10 minutes, and the wait comes first, so no refresh runs at launch.
            delay(600000L)
            AppState.repository().refresh(false)
            activity.updateBanner()
        }
    }
}

// Launched once from MainActivity.onCreate: the loop above runs while the activity is started.
fun launchRefreshLauncher(activity: MainActivity): Job =
    activity.lifecycleScope.launch { refreshPeriodically(activity) }
