package app.map

import android.content.Context
import android.widget.Toast
import app.charge.ChargingApiClient
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import gr.evveren.fortisi.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private suspend fun Context.deleteWatchAt(watches: List<Pair<String, *>>, pendingDeleteIndex: Int) {
    // Errors, including an out-of-range index, show the error text instead of the removed toast.
    val error = runCatching {
        val watchId = watches[pendingDeleteIndex].first
        ChargingApiClient.deleteWatch(watchId, loadNtfyTopic(this))
    }.exceptionOrNull()
    Toast.makeText(this, if (error == null) getString(R.string.nav_watch_removed) else getString(R.string.hint_error, error.message ?: ""), Toast.LENGTH_SHORT).show()
}

// DialogActionListener's watch branch starts this for the tapped watch.
fun launchDeleteWatch(owner: LifecycleOwner, context: Context, watches: List<Pair<String, *>>, pendingDeleteIndex: Int): Job =
    owner.lifecycleScope.launch { context.deleteWatchAt(watches, pendingDeleteIndex) }
