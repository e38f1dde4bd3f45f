package app.map

import android.text.Editable
import app.maps.AppState
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.delay

// Waits 220 ms, then stores the typed search query in the repository and notifies its listeners if it changed.
private suspend fun searchQuerySync(activity: MainActivity, editable: Editable?) {
    delay(220L)
    val repository = AppState.getRepository()
    val text = editable?.toString() ?: ""
    // A null editable counts as an empty query, and unchanged text skips both the store and the
    // listener notification.
    if (repository.searchQuery != text) {
        repository.searchQuery = text
        repository.notifyListeners()
    }
}
