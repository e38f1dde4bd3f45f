/*
 * Fetches a station's occupancy data and rebuilds the chart container from it: a heading, a text
 * summary, today's 24-hour chart when the data allows it, and a best-time banner when both of its
 * values exist. The function returns early, leaving the container as it was, if the fetch fails or
 * the container is absent. Otherwise it makes the container visible at the end.
 */
package app.map

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.charge.ChargingApiClient
import com.google.android.material.color.MaterialColors
import app.station.Station
import app.format.StationFormatter
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.StationDetailActivity
import java.util.Calendar

// Loads occupancy data from ChargingApiClient and renders a busy-hours summary, today's hourly chart and the best time to come.
internal suspend fun loadOccupancy(activity: StationDetailActivity, station: Station) {
    // runCatching turns any exception from the fetch into null, so a failed request simply ends
    // the function.
    val occupancy = runCatching {
        ChargingApiClient.getOccupancy(station.id)
    }.getOrNull()
    if (occupancy == null) {
        return
    }
    val chartContainer = activity.findViewById<LinearLayout>(R.id.chart_container)
    if (chartContainer == null) {
        return
    }
    // Clearing first makes a repeated call rebuild the contents instead of appending duplicates.
    chartContainer.removeAllViews()
    chartContainer.addView(UiHelper.createTextView(activity, activity.getString(R.string.section_busy_hours), R.attr.fontBoldLarge, null))
    // The placeholder is shown when the formatter returns null.
    val summary = StationFormatter.formatOccupancy(activity, occupancy) ?: activity.getString(R.string.busy_hours_placeholder)
    chartContainer.addView(UiHelper.createTextView(activity, summary, R.attr.fontMonoSmall, null))
    // Slots hold 7 days of 24 hours, starting on Monday.
    val todayRow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
    val slots = occupancy.slots
    // The chart is skipped entirely unless there are exactly 7 × 24 slots.
    if (slots.size == 168) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. On a Wednesday (4) the row is (4 + 5)
        // % 7 = 2, giving slots 48 until 72.
        val dayStart = todayRow * 24
        val dayEnd = dayStart + 24
        val daySlice = slots.subList(dayStart, dayEnd)
        // The chart is added only if at least one hour of today has a non-null value.
        val hasData = daySlice.any { value ->
            value != null
        }
        if (hasData) {
            val hourlyChart = HourlyChartView(activity)
            val values = slots.subList(dayStart, dayEnd)
            hourlyChart.values = values
            // The current hour (0–23) is used as an index into today's 24 values.
            hourlyChart.selectedIndex = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Hours at or above 75 count as busy, and null counts as 0. For example, 80 at hour 17
            // and 90 at hour 18 give "17:00, 18:00".
            val busyIndices = values.withIndex().filter { hour ->
                val value = hour.value
                (value ?: 0) >= 75
            }.joinToString(", ") { hour -> "${hour.index}:00" }
            hourlyChart.setContentDescription(if (busyIndices.isEmpty()) {
                hourlyChart.context.getString(R.string.hour_chart_description_empty)
            } else {
                hourlyChart.context.getString(R.string.hour_chart_description, busyIndices)
            })
            hourlyChart.invalidate()
            val chartParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val dm = activity.getResources().getDisplayMetrics()
            // A 10 dp top margin, converted to pixels.
            chartParams.topMargin = (10 * dm.density).toInt()
            chartContainer.addView(hourlyChart, chartParams)
        }
    }
    val bestHour = occupancy.bestHour
    val bestBusy = occupancy.bestBusy
    // The banner needs both values, so one missing value hides it.
    if (bestHour != null && bestBusy != null) {
        val banner = activity.getString(R.string.best_window_banner, bestHour, bestBusy)

        val tv = TextView(activity)
        tv.setText(banner)
        val styleTv = TypedValue()
        activity.getTheme().resolveAttribute(R.attr.fontCaption, styleTv, true)
        tv.setTextAppearance(styleTv.resourceId)
        tv.setTextColor(MaterialColors.getColor(activity, R.attr.fortisiPrimaryGreen, 0))
        chartContainer.addView(tv)
    }
    chartContainer.setVisibility(View.VISIBLE)
}
