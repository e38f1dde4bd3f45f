package app.map

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.card.MaterialCardView
import gr.evveren.fortisi.ui.NavigationActivity

// Adds the system-bar insets to the floating cards' margins so they clear the bars.
// WindowInsets are raw pixels, so the dp margins are scaled by density before the inset
// is added.
class InsetsMarginListener(
    private val headerCard: MaterialCardView,
    private val context: NavigationActivity,
    private val activity: NavigationActivity,
    private val footerCard: MaterialCardView
) : OnApplyWindowInsetsListener {
    /**
     * The insets are returned unconsumed, so later listeners still receive them.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars(),
        )
        (headerCard.layoutParams as FrameLayout.LayoutParams).topMargin =
            (8 * context.resources.displayMetrics.density).toInt() + bars.top

        // Keep the alert chip below the top bar as well.
        (activity.alertChip.layoutParams as FrameLayout.LayoutParams).topMargin =
            (150 * context.resources.displayMetrics.density).toInt() + bars.top

        (footerCard.layoutParams as FrameLayout.LayoutParams).bottomMargin =
            (8 * context.resources.displayMetrics.density).toInt() + bars.bottom
        // The new margins take effect only on the next layout pass.
        headerCard.requestLayout()
        footerCard.requestLayout()
        return insets
    }
}
