/*
 * Reads the saved car code, fetches its charge summary on the IO dispatcher and reports the state
 * of charge, or an error, in a long toast, then re-notifies a visible Home or Settings fragment.
 * launchCarCodeCheck runs handle on mainActivity's lifecycleScope, so the work ends with that
 * activity's lifecycle.
 */
package app.map

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.charge.ChargeCache
import app.charge.ChargeSummary
import app.charge.FetchChargeSummary
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CarCodeCheck(private val activity: MainActivity, private val mainActivity: MainActivity) {
    suspend fun handle() {
        val message = try {
            val prefs = activity.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE)
            // A blank code counts as missing, so no fetch is made.
            val code = prefs.getString("code", null)?.takeUnless { it.isBlank() }
            var state: ChargeSummary? = null
            code?.let { state = withContext(Dispatchers.IO, FetchChargeSummary(it)) }
            // With no saved code the state stays null and the message reports 0; a soc of 72.9 is
            // truncated to 72.
            mainActivity.getString(R.string.main_vehicle_reset_known, (state?.soc ?: 0.0).toInt())
        } catch (e: Exception) {
            // A rejected code is forgotten together with the cached state
            if (e.message == "wrong_code") {
                activity.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).edit().putString("code", null).apply()
                ChargeCache.cached = null
            }
            // Only the exact message "wrong_code" selects the bad-code text; any other failure
            // gives the general error text.
            mainActivity.getString(if (e.message == "wrong_code") R.string.main_car_summary_bad_code else R.string.main_car_summary_error)
        }

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        // Only a visible Home or Settings fragment gets onHiddenChanged(false); any other fragment is left
        // alone.
        mainActivity.findVisibleFragment()?.let {
            if (it is HomeFragment || it is SettingsFragment) {
                it.onHiddenChanged(false)
            }
        }
    }

}

// DialogActionListener starts this after a car code is saved.
fun launchCarCodeCheck(activity: MainActivity, mainActivity: MainActivity): Job =
    mainActivity.lifecycleScope.launch { CarCodeCheck(activity, mainActivity).handle() }
