package app.map

import androidx.lifecycle.N_2
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.delay

// Every 10 minutes refreshes the station data and updates the banner, bound to the activity's lifecycle.
private suspend fun refreshLauncher(activity: MainActivity) {
    N_2.e(activity) {
        while (true) {
            // 600000 ms is 10 minutes, and the wait comes first, so no refresh runs at launch.
            delay(600000L)
            AppState.getRepository().refresh(false)
            activity.updateBanner()
        }
    }
}
