package app.map

import android.content.Context
import java.util.UUID

/**
 * The ntfy topic of this install: made once, kept in the "fortisi" preferences, and used for the
 * subscription and for every watch created, listed or deleted on the server.
 */
fun loadNtfyTopic(context: Context): String {
    val prefs = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
    prefs.getString("ntfy_topic", null)?.let { return it }
    val topic = "fortisi-" + UUID.randomUUID().toString().replace("-", "").take(16)
    prefs.edit().putString("ntfy_topic", topic).apply()
    return topic
}
