package app.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import app.maps.AppState

suspend fun HomeFragment.observeState() {
    // The block is cancelled below STARTED and reruns from the top on the next start, so returning
    // fetches at once.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Fetch car status + content immediately on open, then keep both fresh on a timer:
        // every 5 min while idle, every 60 s while charging.
        fetchCarStatus()
        if (status?.charging == true) {
            // While charging, pull a fresh occupancy right away.
            AppState.repository().refresh(false)
        }
        while (true) {
            refreshContent()
            // The interval follows the status fetched just before, so starting to charge shortens
            // the next wait.
            val interval = if (status?.charging == true) 60_000L else 5 * 60_000L
            delay(interval)
            fetchCarStatus()                   // refresh car readings
            if (status?.charging == true) {
                AppState.repository().refresh(false)
            }
        }
    }
}
