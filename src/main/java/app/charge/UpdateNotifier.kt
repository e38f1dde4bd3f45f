/*
 * Checks for a newer release and tells the user with a toast or a dialog. checkForUpdate builds a
 * notifier and runs notify. notify fetches on the IO dispatcher, then resumes on the caller's
 * context to save the check time and show UI. The silent flag hides the failure and up-to-date
 * toasts but never the update dialog.
 */
package app.charge

import android.app.Activity
import android.content.SharedPreferences
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.map.AlertActionListener
import app.map.DialogDismissListener
import gr.evveren.fortisi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateNotifier(
    private val activity: Activity,
    private val preferences: SharedPreferences,
    private val lastCheckTime: Long,
    private val silent: Boolean,
) {
    companion object {
        suspend fun checkForUpdate(activity: Activity, preferences: SharedPreferences, lastCheckTime: Long, silent: Boolean) =
            UpdateNotifier(activity, preferences, lastCheckTime, silent).notify()
    }

    suspend fun notify() {
        val latest = withContext(Dispatchers.IO) { LatestVersionFetcher.fetch() }
        // If the activity finished or was destroyed while the fetch ran, nothing is saved or
        // shown.
        if (activity.isFinishing || activity.isDestroyed) return
        // The check time is saved before the null test, so a failed fetch still counts as a check.
        preferences.edit().putLong("last_update_check", lastCheckTime).apply()

        if (latest == null) {
            if (silent) return
            Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show()
            return
        }

        val latestName = latest.first
        val latestCode = latest.second
        val currentVersion = "3.1.4"
        // Codes up to 28 count as current. A latestCode of 28 shows the up-to-date toast, while 29
        // opens the dialog.
        if (latestCode <= 28) {
            if (silent) return
            Toast.makeText(activity, activity.getString(R.string.up_to_date, currentVersion), Toast.LENGTH_SHORT).show()
            return
        }

        MaterialAlertDialogBuilder(activity).apply {
            setTitle(activity.getString(R.string.update_available, latestName))
            setMessage(activity.getString(R.string.update_dialog_message, latestCode, currentVersion))
            setPositiveButton(R.string.update_now, AlertActionListener(3, activity))
            setNegativeButton(R.string.later, DialogDismissListener(3))
            show()
        }
    }
}
