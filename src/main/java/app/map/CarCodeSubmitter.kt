package app.map

import android.content.Context
import android.widget.Toast
import app.charge.ChargingApiClient
import gr.evveren.fortisi.R

private suspend fun Context.submitCarCode(codes: List<Pair<String, *>>, pendingDeleteIndex: Int) {
    // Errors, including an out-of-range index, are swallowed; the toast shows regardless.
    runCatching {
        val oldCode = codes[pendingDeleteIndex].first
        ChargingApiClient.deleteWatch(oldCode, android.support.v4.media.session.b_2.t(this))
    }
    Toast.makeText(this, R.string.nav_watch_removed, Toast.LENGTH_SHORT).show()
}
