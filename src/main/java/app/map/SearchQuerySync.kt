package app.map

import android.text.Editable
import androidx.lifecycle.lifecycleScope
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Waits 220 ms, then stores the typed search query in the repository and notifies its listeners if it changed.
private suspend fun searchQuerySync(activity: MainActivity, editable: Editable?) {
    delay(220L)
    val repository = AppState.repository()
    val text = editable?.toString() ?: ""
    // A null editable counts as an empty query, and unchanged text skips both the store and the
    // listener notification.
    if (repository.searchQuery != text) {
        repository.searchQuery = text
        repository.notifyListeners()
    }
}

// Started by SearchTextWatcher for each change of the search text.
fun launchSearchQuerySync(activity: MainActivity, editable: Editable?): Job =
    activity.lifecycleScope.launch { searchQuerySync(activity, editable) }
