/*
 * Builds the rounded Material cards and rows used in the app's lists, and looks up the device
 * location. The view builders share createTextView for themed text and dp for sizes, and every
 * card ends in wrapInCard. The location path checks permission, gathers last-known fixes from
 * enabled providers, keeps only recent ones, falls back to a live request, and saves the result to
 * the repository and to preferences.
 */
package app.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.format.StationFormatter
import app.maps.AppState
import app.station.Station
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import gr.evveren.fortisi.R
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Stateless helpers; each view builder returns a new, detached view for the caller to attach.
 */
object UiHelper {

    /** Wrap a content view in a tinted, rounded Material card. */
    fun wrapInCard(ctx: Context, content: View, onPress: (() -> Unit)?): MaterialCardView =
        MaterialCardView(ctx).apply {
            radius = dp(ctx, 20).toFloat()
            strokeWidth = 0
            cardElevation = 0f
            // MaterialColors falls back to 0, a transparent color, when the theme does not define
            // the attribute.
            setCardBackgroundColor(MaterialColors.getColor(ctx, R.attr.fortisiBackgroundSurfaceContainer, 0))
            addView(content)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(ctx, 8) }
            // Only a non-null callback makes the card clickable and focusable; without one it
            // stays a plain container.
            onPress?.let {
                isClickable = true
                isFocusable = true
                setOnClickListener { _ -> it() }
            }
        }

    /** Converts a dp value to whole pixels. */
    @JvmStatic
    fun dp(ctx: Context, value: Int): Int =
        (value * ctx.resources.displayMetrics.density).toInt()

    /** A titled action-row with an optional action chip (Button). */
    @JvmStatic
    fun createActionRow(ctx: Context, title: String, actionText: CharSequence?, onAction: (() -> Unit)?): LinearLayout {
        val row = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(ctx, 20), 0, dp(ctx, 6))
        }
        // Marking the title as a focusable heading lets screen-reader users jump between sections
        // by heading.
        val title = createTextView(ctx, title, R.attr.fortisiTextTitle, null).apply {
            isFocusable = true
            ViewCompat.setAccessibilityHeading(this, true)
        }
        // A zero width with weight 1 makes the title take all leftover space, which pushes the
        // chip to the end of the row.
        row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // The chip is added only when both its text and its callback are given.
        if (actionText != null && onAction != null) {
            val chip = MaterialButton(ctx, null, R.attr.fortisiButtonTextStyle).apply {
                text = actionText
                setOnClickListener { onAction() }
            }
            row.addView(chip)
        }
        return row
    }

    /** Icon card for info list items. */
    @JvmStatic
    fun createInfoCard(
        ctx: Context,
        iconRes: Int,
        title: String,
        subtitle: String?,
        onClick: (() -> Unit)?
    ): MaterialCardView {
        val row = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(ctx, 16), dp(ctx, 14), dp(ctx, 16), dp(ctx, 14))
        }
        // The icon is tinted with the primary text color so it matches the title.
        val tint = MaterialColors.getColor(ctx, R.attr.fortisiTextPrimary, 0)
        val icon = ImageView(ctx).apply {
            setImageResource(iconRes)
            setColorFilter(tint)
            // The icon is hidden from accessibility because the row's description already carries
            // the text.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        row.addView(icon, LinearLayout.LayoutParams(dp(ctx, 24), dp(ctx, 24)))
        val body = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(ctx, 16), 0, 0, 0)
        }
        body.addView(createTextView(ctx, title, R.attr.fortisiTextBody, null))
        // A null or blank subtitle adds no caption line, so the card shrinks to a single line.
        if (subtitle != null && !subtitle.isBlank()) {
            body.addView(createTextView(ctx, subtitle, R.attr.fortisiTextCaption, MaterialColors.getColor(ctx, R.attr.fortisiTextSecondary, 0)))
        }
        row.addView(body, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // Example: title "Help" with subtitle "Open guide" is read as "Help. Open guide"; a null
        // subtitle leaves just "Help".
        row.contentDescription = listOfNotNull(title, subtitle).joinToString(". ")
        return wrapInCard(ctx, row, onClick)
    }

    /** Skeleton placeholder list shown while loading. */
    fun createSkeletonList(ctx: Context, rows: Int): LinearLayout {
        val list = createVerticalLayout(ctx, 0, 0)
        val base = MaterialColors.getColor(ctx, R.attr.fortisiBackgroundSurfaceContainerHigh, 0)
        // A rows value of 0 or less yields an empty list that still carries the loading
        // description.
        for (i in 0 until rows) {
            val card = View(ctx).apply {
                background = GradientDrawable().also {
                    it.setColor(base)
                    it.cornerRadius = dp(ctx, 20).toFloat()
                }
                alpha = 0.7f
                // Animate alpha for shimmer effect
                animate().alpha(0.35f).setDuration(700).withEndAction {
                    animate().alpha(0.7f).setDuration(700).start()
                }
            }
            list.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, 64)).apply { bottomMargin = dp(ctx, 8) })
        }
        // The whole placeholder list is announced as loading instead of as a set of empty views.
        list.contentDescription = ctx.getString(R.string.loading_list)
        return list
    }

    /**
     * Dense scanning-friendly place card: accent status bullet, name, one
     * distance/region/operator metadata line, and a status-tinted chip.
     */
    fun createPlaceCard(ctx: Context, place: Station, onClick: (() -> Unit)?): MaterialCardView {
        val repo = AppState.repository()
        // The stale flag is read once so the accent color, the badge text and the badge tint all
        // agree.
        val stale = repo.isStale()
        val status = StationFormatter.statusColor(ctx, place, stale)

        val row = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(ctx, 14), dp(ctx, 12), dp(ctx, 14), dp(ctx, 12))
        }
        val accent = View(ctx).apply {
            background = GradientDrawable().also {
                it.setColor(status)
                // DC stations get a rounded square bullet and all others a circle, so the kind is
                // visible without reading.
                if (place.dc) {
                    it.cornerRadius = dp(ctx, 6).toFloat()
                } else {
                    it.shape = GradientDrawable.OVAL
                }
            }
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        row.addView(accent, LinearLayout.LayoutParams(dp(ctx, 18), dp(ctx, 18)))

        val body = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(ctx, 14), 0, dp(ctx, 8), 0)
        }
        val name = place.name
        val title = createTextView(ctx, name, R.attr.fortisiTextBody, null).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        body.addView(title)
        val distanceKm = repo.distanceTo(place)
        // Example: 0.4567 km becomes "457 m"; 12.34 km becomes "12,3 km", because the German
        // locale writes a decimal comma. A null distance drops out of the metadata line.
        val distance = distanceKm?.let {
            if (it < 1) "${(it * 1000).roundToInt()} m"
            else "%.1f km".format(Locale.GERMANY, it).replace(',', ',')
        }
        val region = StationFormatter.regionLine(ctx, place)
        // The postal code is appended only when the region line is non-blank, so a lone code never
        // appears.
        val area = region.takeUnless { it.isBlank() }?.let { "$it ${StationFormatter.postalCode(place)}" }
        // Example: "850 m · Region 12345 · Operator"; any null part is left out with its
        // separator.
        val meta = listOfNotNull(distance, area, place.operator).joinToString(" · ")
        val subtitle = createTextView(ctx, meta, R.attr.fortisiTextCaption, MaterialColors.getColor(ctx, R.attr.fortisiTextSecondary, 0)).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        body.addView(subtitle)
        row.addView(body, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val badge = TextView(ctx).apply {
            text = StationFormatter.statusText(ctx, place, stale)
            setTextColor(status)
            setTextSize(12f)
            setPadding(dp(ctx, 10), dp(ctx, 4), dp(ctx, 10), dp(ctx, 4))
            background = ctx.getDrawable(R.drawable.bg_chip)
            // The badge text is drawn in the status color on a chip tinted from that same color.
            backgroundTintList = StationFormatter.statusTint(status)
        }
        row.addView(badge)

        // One description covers name, metadata and status, so a screen reader reads the card as a
        // single item.
        row.contentDescription = "$name, $meta, ${badge.text}"
        return wrapInCard(ctx, row, onClick)
    }

    /**
     * Resolves the text-appearance theme attribute to a style resource and applies it; a null
     * color keeps the style's own color.
     */
    @JvmStatic
    fun createTextView(
        ctx: Context,
        text: CharSequence,
        textAppearanceAttr: Int,
        color: Int?
    ): TextView = TextView(ctx).apply {
        setText(text)
        val tv = TypedValue()
        ctx.theme.resolveAttribute(textAppearanceAttr, tv, true)
        setTextAppearance(tv.resourceId)
        color?.let { setTextColor(it) }
    }

    /**
     * Padding is given in dp and applied equally to left and right and to top and bottom.
     */
    @JvmStatic
    fun createVerticalLayout(ctx: Context, padH: Int, padV: Int): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(ctx, padH), dp(ctx, padV), dp(ctx, padH), dp(ctx, padV))
        }

    /**
     * Returns the newest last-known location no older than ten minutes, falling back
     * to a fresh fix on API 30+, and stores it as the current location.
     */
    suspend fun findLastKnownLocation(ctx: Context): Pair<Double, Double>? {
        // Without a fine or coarse grant nothing is queried and the result is null.
        if (!hasLocationPermission(ctx)) return null
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        val validProviders = mutableListOf<String>()
        for (p in providers) {
            // runCatching treats a provider whose check throws as disabled instead of failing the
            // lookup.
            if (runCatching { locationManager.isProviderEnabled(p) }.getOrDefault(false)) {
                validProviders.add(p)
            }
        }

        val candidates = mutableListOf<Location>()
        for (p in validProviders) {
            val loc = runCatching { locationManager.getLastKnownLocation(p) }.getOrNull()
            if (loc != null) candidates.add(loc)
        }

        val recentCandidates = mutableListOf<Location>()
        for (c in candidates) {
            val age = System.currentTimeMillis() - c.time
            // Ten minutes is 600,000 ms: a fix from nine minutes ago is kept, one from eleven
            // minutes ago is dropped.
            if (age < 10 * 60 * 1000L) recentCandidates.add(c)
        }

        // Among the recent fixes from GPS and network, the one with the latest timestamp wins.
        val best = recentCandidates.maxByOrNull { it.time }
        var resultLocation = best

        // getCurrentLocation exists only on API 30 and up and needs at least one enabled provider;
        // if nothing arrives within eight seconds, the timeout yields null.
        if (resultLocation == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (validProviders.isNotEmpty()) {
                resultLocation = withTimeoutOrNull(8000L) {
                    currentLocationCoroutine(locationManager, validProviders, ctx)
                }
            }
        }

        if (resultLocation != null) {
            val result = Pair(resultLocation.latitude, resultLocation.longitude)
            AppState.repository().setLocation(result.first, result.second)
            // The fix is stored as "lat,lon" text under last_location; apply writes it in the
            // background without blocking.
            ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit()
                .putString("last_location", "${result.first},${result.second}")
                .apply()
            return result
        }
        return null
    }

    /**
     * Either a fine or a coarse location grant is enough.
     */
    fun hasLocationPermission(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
