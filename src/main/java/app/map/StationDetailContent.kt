/*
 * Builds the station detail screen for one station id. It waits for the repository, looks the
 * station up, and closes the screen with a toast if the id is not found. It then moves the id to
 * the front of the stored recent-stations list and fills the header views. Next it rebuilds an
 * inserted content container with connector cards, action buttons, a vehicle estimate card and a
 * hidden alternatives card, then rebuilds the info rows and the charging-point list. Views and the
 * connectorsContainer field are activity state, so each call clears and rebuilds rather than
 * appending, and follow-up loads are launched last in lifecycleScope.
 */
package app.map

import android.content.Context.MODE_PRIVATE
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.charge.OpeningHoursParser
import app.charge.ChargingNetworks
import app.charge.TimestampFormat
import app.format.StationFormatter
import app.format.TextFormatter
import app.maps.AppState
import estimate.PowerEstimator
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.StationDetailActivity
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun StationDetailActivity.loadStationDetail(stationId: String) {
        // Awaited before the lookup, so findStation runs only after this suspend call has
        // returned.
        AppState.repository().ensureLoaded()
        this@loadStationDetail.station =
            AppState.repository().findStation(stationId)
                ?: run {
                    // When no station has this id, a toast is shown and the activity finishes. The
                    // return leaves the whole function, so nothing below runs without a station.
                    Toast.makeText(
                        this,
                        R.string.error_no_internet,
                        Toast.LENGTH_SHORT,
                    ).show()
                    finish()
                    return
                }
        // A local non-null copy of the field just assigned, so every step below reads the same
        // station.
        val station = this.station!!
        run {
            // The recent list is stored as one string of ids joined by newlines, newest first.
            val KEY_RECENT = "recent_stations"
            val MAX_RECENT = 10
            val sharedPref = getSharedPreferences("fortisi", MODE_PRIVATE)
            val currentRecentsStr: String = sharedPref.getString(KEY_RECENT, "") ?: ""
            val recentsList = currentRecentsStr.split(*charArrayOf()).filter { it.isNotBlank() }.toMutableList()
            val stableId = station.id
            
            // Remove if already exists, then add to front
            recentsList.removeAll { it == stableId }
            // Existing copies of the id are removed first, so the id appears once, at the front.
            // For example, ten ids with this one fifth become nine, then ten again with it first;
            // if it was absent, the eleventh and oldest id is cut by take below.
            recentsList.add(0, stableId)
            
            // Cap at MAX_RECENT
            val cappedList = recentsList.take(MAX_RECENT)
            
            sharedPref.edit().putString(KEY_RECENT, cappedList.joinToString("\n")).apply()
        }
        // Read once so the status line, the availability rows and every charging-point status
        // agree on staleness.
        val isStale = AppState.repository().isStale()
        nameView.text = station.name
        // Null parts are skipped. If city, region and postal code are all null, the joined text is
        // blank and the unknown-address string is shown.
        addressView.text = listOfNotNull(station.city, station.region, station.postalCode)
            .joinToString(", ")
            .ifBlank { getString(R.string.s_unknown_address) }
        statusView.text = StationFormatter.statusText(this, station, isStale)
        // One colour is used for both the status text and, through statusTint, its background
        // tint.
        val statusTint = StationFormatter.statusColor(this, station, isStale)
        statusView.setTextColor(statusTint)
        statusView.backgroundTintList = StationFormatter.statusTint(statusTint)
        updateFavoriteButton()

        // ── Content container (connectors, actions, estimate) ─────────────────────
        // Inserted once before the parent of infoContainer so re-invoking this method doesn't create duplicates.
        var contentContainer = connectorsContainer
        if (contentContainer == null) {
                // This is the grandparent of infoContainer. The casts throw if the layout does not
                // nest infoContainer inside a view whose parent is a ViewGroup.
                val infoParent = (infoContainer.parent as View).parent as ViewGroup
                contentContainer = LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(
                                UiHelper.dp(this@loadStationDetail, 0),
                                UiHelper.dp(this@loadStationDetail, 0),
                                UiHelper.dp(this@loadStationDetail, 0),
                                UiHelper.dp(this@loadStationDetail, 0),
                        )
                }
                // Adding at the index of infoContainer's parent places the new container directly
                // before that block.
                val idx = infoParent.indexOfChild(infoContainer.parent as View)
                infoParent.addView(contentContainer, idx)
                connectorsContainer = contentContainer
        }
        // Runs on every call, including when the container already existed, so a second load
        // replaces the cards and buttons instead of duplicating them.
        contentContainer.removeAllViews()

        // With no standards, no connector row is added at all.
        if (station.standards.isNotEmpty()) {

                // Row of connector cards
                val connectorsLayout = LinearLayout(this).apply {
                        val py = (4 * resources.displayMetrics.density).toInt()
                        setPadding(0, py, 0, (8 * resources.displayMetrics.density).toInt())
                }

                // distinct gives one card per standard, even when a standard is listed more than
                // once.
                for (std in station.standards.distinct()) {
                        // Any standard not matched here falls back to the type 2 cable icon.
                        val drawableRes = when (std) {
                                "SCHUKO" -> R.drawable.parameter_schuko_type_f
                                "" -> R.drawable.parameter_type_2_outlet
                                "CHADEMO" -> R.drawable.parameter_chademo
                                else -> R.drawable.parameter_type_2_cable
                        }

                        // The power shown is the highest among charging points that list this
                        // standard. For points of 22, null and 11 kW it is 22; if no matching
                        // point has a power, maxPower is null and no power line is added.
                        val evsesMatching = station.evses.filter { it.standards.contains(std) }
                        val powerList = evsesMatching.mapNotNull { it.power }
                        val maxPower = powerList.maxOrNull()

                        val cardContent = UiHelper.createVerticalLayout(this, 10, 8).apply {
                                gravity = Gravity.CENTER_HORIZONTAL
                        }
                        val iconView = ImageView(this).apply {
                                setImageResource(drawableRes)
                                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                        val iconSize = UiHelper.dp(this, 36)
                        cardContent.addView(iconView, LinearLayout.LayoutParams(iconSize, iconSize))
                        cardContent.addView(UiHelper.createTextView(this, StationFormatter.connectorLabel(std), R.attr.fortisiTextStyleLabel, null))
                        if (maxPower != null) {
                                // Only positive powers are written as a number. From 10 kW up, the
                                // integer part is used, so 22.5 shows as 22.
                                val powerVal = maxPower.takeIf { it > 0 }
                                val powerStr = powerVal?.let { if (it >= 10.0) "${it.toInt()}" + "" else "".format(Locale.US, it) } ?: ""
                                cardContent.addView(UiHelper.createTextView(this, powerStr, R.attr.fortisiTextStylePrice, MaterialColors.getColor(this, R.attr.fortisiColorPrice, 0)))
                        }
                        
                        // Screen readers get the connector label plus the same power text as the
                        // visible line.
                        cardContent.contentDescription = StationFormatter.connectorLabel(std) +
                            (if (maxPower != null) TextFormatter.joinPresent(", ", maxPower.takeIf { it > 0 }?.let { if (it >= 10.0) "${it.toInt()}" + "" else "".format(Locale.US, it) }) ?: "" else "")

                        val card = UiHelper.wrapInCard(this, cardContent, null)
                        // A width of zero with weight 1 makes every connector card take an equal
                        // share of the row, with an 8dp gap after each.
                        val cardParams = LinearLayout.LayoutParams(
                                0, 
                                ViewGroup.LayoutParams.WRAP_CONTENT, 
                                1f,
                        ).apply { marginEnd = UiHelper.dp(this@loadStationDetail, 8) }
                        card.layoutParams = cardParams
                        connectorsLayout.addView(card)
                }
                contentContainer.addView(connectorsLayout)
        }

        // ── Action Buttons ──────────────────────────────────────────
        val actionLayout = LinearLayout(this)
        val openApp = MaterialButton(this, null, R.attr.materialButtonStyle).apply {
            // The button names the network only when a package is known for the operator and that
            // app is installed; otherwise it uses the generic open-app label.
            val specific = ChargingNetworks.findNetworkPackage(station.operator)
            val installed = specific != null && ChargingNetworks.isAppInstalled(this@loadStationDetail, specific)
            text = if (installed) {
                // First two words of the network name
                val nid = station.operator?.split(*charArrayOf())?.take(2)?.joinToString(" ")
                getString(R.string.btn_open_provider_app, nid ?: "")
            } else getString(R.string.btn_open_app)
            setIconResource(R.drawable.ic_mobile)
            // StationActionClickListener is given kind 0 here and kind 1 for the forecast button,
            // which selects what the click does.
            setOnClickListener(StationActionClickListener(this@loadStationDetail, station, 0))
        }
        actionLayout.addView(openApp, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        // The forecast button appears only for stations with dynamic data, no available points and
        // data that is not stale. Staleness is asked again here instead of reusing isStale.
        if (station.hasDynamic && station.availablePoints == 0 && !AppState.repository().isStale()) {
            val forecast = MaterialButton(this, null, R.attr.materialButtonOutlinedStyle).apply {
                text = getString(R.string.forecast_action)
                setIconResource(R.drawable.ic_clock)
                setOnClickListener(StationActionClickListener(this@loadStationDetail, station, 1))
            }
            actionLayout.addView(forecast, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = (8 * resources.displayMetrics.density).toInt()
            })
        }
        contentContainer.addView(actionLayout)

                // ── Recommended Charging Card ────────────────────────────────
                val recCard = UiHelper.createVerticalLayout(this, 16, 14)

                recCard.addView(UiHelper.createTextView(this, getString(R.string.your_vehicle), R.attr.fortisiTextStyleTitle, null))

                val localVehicle = AppState.vehicleProfile(this)
                // With no vehicle profile, the card shows a prompt and a select-vehicle button in
                // place of the estimate.
                if (localVehicle == null) {
                    recCard.addView(UiHelper.createTextView(this, getString(R.string.select_vehicle_to_see_details), R.attr.fortisiTextStyleCaption, null))
                    val selectVehBtn = MaterialButton(this, null, R.attr.borderlessButtonStyle).apply {
                        text = getString(R.string.action_select_vehicle)
                        // Action 4 falls into ScreenActionListener's default branch. That branch
                        // casts both host and extra to StationDetailActivity, which is why this
                        // activity is passed twice, and it starts VehicleActivity.
                        setOnClickListener(ScreenActionListener(this@loadStationDetail, 4, this@loadStationDetail))
                    }
                    recCard.addView(selectVehBtn)
                } else {
                    // The estimate is computed locally from the station and the vehicle profile;
                    // any of its parts may be null, and each line below is added only when its
                    // part is present.
                    val offlineEstimate = PowerEstimator.estimateCharge(station, localVehicle)
                    val lines = mutableListOf<String>()

                    if (offlineEstimate.powerKw != null) {
                        val pwrVal = offlineEstimate.powerKw
                        val pwrStr = if (pwrVal % 1.0 == 0.0) "".format(Locale.GERMANY, pwrVal) else "".format(Locale.GERMANY, pwrVal)
                        lines.add(getString(R.string.est_power_kw, pwrStr.removeSuffix("")))
                    } else {
                        lines.add(getString(R.string.est_power_unknown))
                    }
                    if (offlineEstimate.minutes != null) {
                        lines.add(getString(R.string.est_time, offlineEstimate.minutes))
                    }
                    // The energy line names a price and cost only when both are known; otherwise
                    // it shows energy alone.
                    val priceStr = if (offlineEstimate.energyPrice != null && offlineEstimate.energyCost != null) {
                        val pStr = "".format(Locale.GERMANY, offlineEstimate.energyPrice).removeSuffix("")
                        getString(R.string.est_energy_kwh_t_euro, "".format(Locale.GERMANY, offlineEstimate.energyKwh), pStr, "".format(Locale.GERMANY, offlineEstimate.energyCost))
                    } else {
                        getString(R.string.est_energy_kwh, "".format(Locale.GERMANY, offlineEstimate.energyKwh))
                    }
                    lines.add(priceStr)
                    if (offlineEstimate.timeCost != null) {
                        // When a time cost exists but minutes are null, the line shows 0 minutes.
                        lines.add(getString(R.string.est_time_t_euro, offlineEstimate.minutes ?: 0, "".format(Locale.GERMANY, offlineEstimate.timeCost)))
                    }
                    if (offlineEstimate.flatFee != null) {
                        lines.add(getString(R.string.est_fee_euro, "".format(Locale.GERMANY, offlineEstimate.flatFee)))
                    }

                    // The total adds whichever of the three costs are present and counts missing
                    // ones as zero. For example, an energy cost of 5.0, no time cost and a flat
                    // fee of 1.5 give 6.5. It is null only when all three are null, which leads to
                    // the unknown-energy line.
                    val totalEstimate = if (offlineEstimate.energyCost != null || offlineEstimate.timeCost != null || offlineEstimate.flatFee != null) {
                        (offlineEstimate.energyCost?.times(1.0) ?: 0.0) + (offlineEstimate.timeCost?.times(1.0) ?: 0.0) + (offlineEstimate.flatFee?.times(1.0) ?: 0.0)
                    } else null

                    if (totalEstimate != null) {
                        lines.add(getString(R.string.est_total, "".format(Locale.GERMANY, totalEstimate)))
                    } else {
                        lines.add(getString(R.string.est_energy_unknown))
                    }

                    // This line is built from constant arguments, not from the station or the
                    // estimate.
                    val dayPeak = getString(R.string.price_day_peak, 20, 80)
                    recCard.addView(
                            UiHelper.createTextView(
                                    this,
                                    dayPeak,
                                    R.attr.fortisiTextStyleFaint,
                                    MaterialColors.getColor(this, R.attr.fortisiColorPrice, 0)
                            )
                    )

                    recCard.addView(
                            UiHelper.createTextView(
                                    this,
                                    lines.joinToString("\n"),
                                    R.attr.fortisiTextStyleCaption,
                                    null
                            )
                    )

                    // Placeholder for a later estimate; hidden by default.
                    val cloudEst = TextView(this)

                    // The view carries a fixed id, so it can be found by R.id.detailCloudEstimate.
                    // It exists only when a vehicle profile was present.
                    cloudEst.id = R.id.detailCloudEstimate
                    cloudEst.visibility = View.GONE
                    recCard.addView(cloudEst)
                    recCard.addView(UiHelper.createTextView(this, getString(R.string.ui_estimate_disclaimer), R.attr.fortisiTextStylePrice, MaterialColors.getColor(this, R.attr.fortisiColorPrice, 0)))
                }

                val recWrapper = UiHelper.wrapInCard(this, recCard, null).apply {
                    // The cast requires wrapInCard to have set LinearLayout.LayoutParams on the
                    // card; any other params type throws here.
                    val p = layoutParams as LinearLayout.LayoutParams
                    p.topMargin = UiHelper.dp(this@loadStationDetail, 8)
                }
                contentContainer.addView(recWrapper)

                // ── Nearby alternatives card ─────────────────────
                // Hidden by default.
                val alternativesCard = UiHelper.createVerticalLayout(this, 16, 14).apply {
                        // The fixed id allows this card to be looked up by
                        // R.id.detailAlternativesCard after it is added.
                        id = R.id.detailAlternativesCard
                        visibility = View.GONE
                }
                contentContainer.addView(UiHelper.wrapInCard(this, alternativesCard, null))

        // ── Details ───────────────────────────────────────────────────────────────
        infoContainer.removeAllViews()

        // Max power comes from the station's own value when present, otherwise from the highest
        // charging-point power, and otherwise the unknown string is shown.
        addInfoRow(getString(R.string.max_power), station.powerMaxKw?.let { maxP ->
                getString(R.string.power_max_fmt, if (maxP % 1.0 == 0.0) "".format(Locale.GERMANY, maxP) else "".format(Locale.GERMANY, maxP))
        } ?: run {
                val maxP = station.evses.mapNotNull { it.power }.maxOrNull()
                if (maxP != null) {
                        getString(R.string.power_max_fmt, if (maxP % 1.0 == 0.0) "".format(Locale.GERMANY, maxP) else "".format(Locale.GERMANY, maxP))
                } else {
                        getString(R.string.s_unknown)
                }
        })
        // When both AC and DC are set, the combined label wins over either one alone.
        addInfoRow(getString(R.string.current_type), when {
                station.ac && station.dc -> getString(R.string.type_ac_dc)
                station.dc -> getString(R.string.type_dc)
                station.ac -> getString(R.string.type_ac)
                else -> getString(R.string.s_unknown)
        })
        addInfoRow(getString(R.string.connectors), StationFormatter.connectorNames(station.standards).ifBlank { getString(R.string.s_unknown) })
        addInfoRow(getString(R.string.charging_points), station.points.toString())
        // When the data is stale, the four live counters below are replaced by a single stale row.
        if (isStale) {
            // Live-status counters are unknown for cached data; only the total point count is real.
            addInfoRow(getString(R.string.available), getString(R.string.status_stale))
        } else {
            addInfoRow(getString(R.string.available), station.availablePoints.toString())
            addInfoRow(getString(R.string.chargepoint_status_charging), station.chargingPoints.toString())
            addInfoRow(getString(R.string.chargepoint_status_out_of_order), station.outOfOrderPoints.toString())
            addInfoRow(getString(R.string.chargepoint_status_unknown), station.unknownPoints.toString())
        }
        addInfoRow(getString(R.string.pricing), StationFormatter.priceSummary(this, station))

        // ── Extra charges ───────────────────────────────────────
        val extraChargesList = buildList {
            // The extra-charges row is added only when at least one of the two flags is set.
            if (station.extraTimeCharge) add(getString(R.string.extra_time_charge))
            if (station.extraParkingCharge) add(getString(R.string.extra_parking_charge))
        }
        if (extraChargesList.isNotEmpty()) {
            addInfoRow(getString(R.string.extra_charges), extraChargesList.joinToString(""))
        }
        addInfoRow(getString(R.string.status), station.operator ?: getString(R.string.station_status_unknown))
        // Operator, suboperator, address and directions add a row only when they are non-null.
        station.operator?.let { addInfoRow(getString(R.string.operator), it) }
        station.suboperator?.let { addInfoRow(getString(R.string.suboperator), it) }
        addInfoRow(getString(R.string.region), station.region ?: getString(R.string.region_unknown))
        addInfoRow(getString(R.string.postal_code), station.postalCode ?: getString(R.string.postal_code_unknown))
        station.address?.let { addInfoRow(getString(R.string.address), it) }
        addInfoRow(getString(R.string.opening_hours_label), run {
                val raw = station.openingHours
                // The parse result is used only as an open or closed flag. A null result adds
                // nothing after the hours text.
                val openNow = OpeningHoursParser.parse(raw)
                buildString {
                        // Raw opening-hours text is preferred. Without it, the 24/7 flag picks
                        // among 24/7, closed and not available, and null maps to not available.
                        append(raw ?: when (station.opening247) {
                                true -> getString(R.string.opening_hours_24_7)
                                false -> getString(R.string.ui_closed)
                                null -> getString(R.string.ui_not_available)
                        })
                        openNow?.let {
                                append("")
                                append(if (it) "\u0391\u03bd\u03bf\u03b9\u03c7\u03c4\u03cc \u03c4\u03ce\u03c1\u03b1" else "\u039a\u03bb\u03b5\u03b9\u03c3\u03c4\u03cc \u03c4\u03ce\u03c1\u03b1")
                        }
                }
        })

        // ── Tariff components (at most 8 distinct lines) ────────────────────────
        val tariffLines = LinkedHashSet<String>()
        // The LinkedHashSet drops duplicate lines and keeps them in first-seen order.
        for (tariff in station.tariffs) {
            for (component in tariff.components) {
                // Free or negative components are skipped and add no line.
                if (component.price <= 0.0) continue
                val componentPrice = "".format(Locale.GERMANY, component.price)
                tariffLines.add(when (component.type) {
                    "FLAT" -> getString(R.string.tariff_flat, componentPrice)
                    "TIME" -> getString(R.string.tariff_time, componentPrice)
                    "PARKING_TIME" -> getString(R.string.tariff_parking_time, componentPrice)
                    "ENERGY" -> getString(R.string.tariff_energy, componentPrice)
                    else -> getString(R.string.tariff_other, component.type, componentPrice)
                })
                // The inner break stops reading the current tariff's components, and the outer
                // check below stops reading further tariffs. For example, with three tariffs of
                // four distinct paid components each, the first two fill all eight lines and the
                // third is never read.
                if (tariffLines.size >= 8) break
            }
            if (tariffLines.size >= 8) break
        }
        addInfoRow(
            getString(R.string.tariffs),
            if (tariffLines.isEmpty()) getString(R.string.tariff_none) else tariffLines.joinToString("\n"),
        )

        // ── Pricing section ────────────────────────
        station.priceAdHoc?.let {
            // The ad hoc and default prices each add a row only when set.
            addInfoRow(getString(R.string.price_ad_hoc), StationFormatter.formatPrice(this@loadStationDetail, it))
        }
        station.priceDefault?.let {
            addInfoRow(getString(R.string.price_default), StationFormatter.formatPrice(this@loadStationDetail, it))
        }

        station.priceSource?.let {
            addInfoRow(getString(R.string.price_source_label), if (it == "") getString(R.string.price_source_unknown) else it)
        }
        // When the update time cannot be formatted, this row is left out, whereas the last-updated
        // row below falls back to the unknown string.
        TimestampFormat.formatTimestamp(station.priceUpdated)?.let {
            addInfoRow(getString(R.string.price_updated_label), it)
        }

        station.parkingType?.let { pt ->
            val ptLabel = when (pt) {
                "ALONG_MOTORWAY" -> getString(R.string.parking_type_along_motorway)
                "PARKING_GARAGE" -> getString(R.string.parking_type_parking_garage)
                "PARKING_LOT" -> getString(R.string.parking_type_parking_lot)
                "ON_STREET" -> getString(R.string.parking_type_on_street)
                "UNDERGROUND" -> getString(R.string.parking_type_underground)
                else -> null
            }
            // Parking types not listed above produce no row at all.
            if (ptLabel != null) addInfoRow(getString(R.string.parking_type_label), ptLabel)
        }
        station.directions?.let { addInfoRow(getString(R.string.directions), it) }
        addInfoRow(getString(R.string.last_updated), TimestampFormat.formatTimestamp(station.updated) ?: getString(R.string.s_unknown))
        addInfoRow(getString(R.string.location), "".format(Locale.GERMANY, station.lat, station.lon))

        // Prices below 1.0 are written as a rounded count of thousandths, so 0.395 becomes 395.
        // Larger prices use the German-locale format.
        val labelPrice = AppState.repository().priceFor(station)?.let { price ->
                val priceText = if (price < 1.0) "${(price * 1000).roundToInt()}" + ""
                        else "".format(Locale.GERMANY, price).replace(',', ',')
                getString(R.string.detail_price_per_kwh, priceText)
        }
        if (labelPrice != null) addInfoRow(getString(R.string.detail_price_label), labelPrice)
        addInfoRow(getString(R.string.station_id_label), station.id)

        // ── Charging points ───────────────────────────────────────────────────────
        pointsTitle.text = getString(R.string.points_count, station.evses.size)
        (findViewById<TextView>(R.id.chargingPointsHeading)).text = getString(R.string.section_charging_points)
        // Charging-point rows from an earlier call are removed before the list is rebuilt.
        evseContainer.removeAllViews()
        val inflater = LayoutInflater.from(this)
        station.evses.forEachIndexed { i, evse ->
                val item = inflater.inflate(R.layout.item_charging_point, evseContainer, false)
                // Points are numbered from 1 in display order, not by any id.
                item.findViewById<TextView>(R.id.evseIndex).text = getString(R.string.charging_point_fmt, i + 1)
                // Stale data forces every point to the unknown status. Three different raw
                // statuses share the out-of-order label.
                item.findViewById<TextView>(R.id.evseStatus).text = when (if (isStale) "UNKNOWN" else evse.status) {
                        "AVAILABLE" -> getString(R.string.evse_status_available)
                        "CHARGING" -> getString(R.string.evse_status_charging)
                        "OUTOFORDER", "INOPERATIVE", "BLOCKED" -> getString(R.string.evse_status_out_of_order)
                        else -> getString(R.string.evse_status_unknown)
                }
                // The colour uses the same mapping as the label above, so the two always match.
                item.findViewById<TextView>(R.id.evseStatus).setTextColor(when (if (isStale) "UNKNOWN" else evse.status) {
                        "AVAILABLE" -> getColor(R.color.fortisi_status_available)
                        "CHARGING" -> getColor(R.color.fortisi_status_charging)
                        "OUTOFORDER", "INOPERATIVE", "BLOCKED" -> getColor(R.color.fortisi_status_out_of_order)
                        else -> getColor(R.color.fortisi_status_unknown)
                })
                // A blank note from the formatter is replaced by the unknown string.
                item.findViewById<TextView>(R.id.evseStatusNote)
                        .text = StationFormatter.evseStatusNote(evse).ifBlank { getString(R.string.s_unknown) }
                item.findViewById<TextView>(R.id.evseParams).text = StationFormatter.evseLabel(this, evse)
                evseContainer.addView(item)
        }
        // Price disclaimer shown only when actual price info is available
        priceNotice.visibility = if (station.price != null) View.VISIBLE else View.GONE
        attribution.text = "${getString(R.string.detail_attribution)}\n${getString(R.string.detail_attribution_osm)}"

        // ── Follow-up load for stations with dynamic data ──
        if (station.hasDynamic) {
                // Occupancy is loaded only for stations with dynamic data. It runs in
                // lifecycleScope, so it is cancelled when the activity is destroyed.
                lifecycleScope.launch { loadOccupancy(this@loadStationDetail, station) }
        }

        // ── Charge-capacity estimate refresh ────────────────────────
        // Runs only when a vehicle is selected and a code is stored.
        val selectedVehicle = AppState.vehicleProfile(this)
        if (selectedVehicle != null) {
            // The code is read from a separate preferences file, distinct from the one used for
            // recent stations.
            val code = getSharedPreferences("fortisi_car", MODE_PRIVATE).getString("code", null)
            // The capacity update is launched only when a vehicle profile exists and a non-blank
            // code is stored; otherwise nothing else runs after the screen is built.
            if (!code.isNullOrBlank()) lifecycleScope.launch { stationCapacityUpdater(station, selectedVehicle, this@loadStationDetail) }
        }
    }

/** Started by StationDetailActivity.onCreate once its views are bound. */
fun StationDetailActivity.launchStationDetail(stationId: String): Job =
        lifecycleScope.launch { loadStationDetail(stationId) }
