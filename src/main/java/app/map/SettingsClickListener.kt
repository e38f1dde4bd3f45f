package app.map

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.MainActivity
import kotlinx.coroutines.launch

/**
 * The settings rows that MenuActionTask does not handle, by kind: 1 car code dialog, 2 map engine
 * chooser, 3 watches list, 4 theme chooser, 5 update check, any other value shares the app.
 */
class SettingsClickListener(private val host: SettingsFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val ctx = host.requireContext()
        val prefs = ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
        when (kind) {
            1 -> (host.activity as? MainActivity)?.showCarCodeDialog()
            2 -> {
                // Item i saves engines[i] (DialogActionListener mode 1), so labels follow this order.
                val engines = arrayOf("google", "osm")
                val checked = engines.indexOf(prefs.getString("map_engine", "google")).coerceAtLeast(0)
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(R.string.map_engine_title)
                    .setSingleChoiceItems(arrayOf(host.getString(R.string.map_engine_google), host.getString(R.string.map_engine_osm)), checked, DialogActionListener(ctx, engines, host, 1))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            3 -> host.viewLifecycleOwner.lifecycleScope.launch { placesDialogCoroutine(ctx, host) }
            4 -> {
                // The stored theme_mode values, in the order of the labels (as on the About screen).
                val values = intArrayOf(0, 1, 2)
                val labels = arrayOf(host.getString(R.string.theme_default), host.getString(R.string.theme_day), host.getString(R.string.theme_night))
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(R.string.theme_title)
                    .setSingleChoiceItems(labels, values.indexOf(prefs.getInt("theme_mode", 0)).coerceAtLeast(0), DialogChoiceListener(ctx, 2, values))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            5 -> launchUpdateCheck(host.requireActivity(), prefs, System.currentTimeMillis(), false)
            else -> host.startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, host.getString(R.string.share_app_text)), null))
        }
    }
}
