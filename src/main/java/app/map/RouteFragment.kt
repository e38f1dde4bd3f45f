/*
 * Builds a route-planning screen where the user picks an origin, a destination, a starting charge,
 * a charger power and roads to avoid, and then shows the planned routes with their charging stops.
 * onCreateView builds the form. A search passes through search and StationPicker, then
 * RoutePlanner.request and RoutePlanner.plan, and finally stores routes, selectedIndex,
 * routeRequest and destination together. renderResults reads that state and rebuilds the whole
 * results area each time, including a fresh Google or OSMDroid map. The lifecycle callbacks
 * forward pause, resume and destroy to whichever map view currently exists.
 */
package app.map

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.charge.Place
import app.charge.RouteOptions
import app.charge.RoutePlan
import charge.RoutePlanner
import app.charge.RouteRequest
import app.charge.RouteStop
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Marker as GoogleMarker
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.NavigationActivity
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import nav.NavHolder
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import app.maps.AppState
import app.format.StationFormatter

/** Σχεδιασμός διαδρομής με στάσεις φόρτισης. */
class RouteFragment : Fragment() {
    /**
     * Root column that every form control is added to; the whole column is wrapped in the
     * ScrollView returned by onCreateView.
     */
    lateinit var contentLayout: LinearLayout
    /**
     * Container that renderResults and the error path clear and refill; it sits after the compute
     * button, so results appear below the form.
     */
    lateinit var resultsLayout: LinearLayout
    lateinit var fromButton: MaterialButton
    lateinit var toInput: TextInputEditText
    lateinit var socLabel: TextView
    lateinit var socSlider: Slider
    lateinit var powerChips: ChipGroup
    /**
     * Origin of the route; null means no origin is chosen, and null is passed to
     * RoutePlanner.request as is.
     */
    @JvmField var fromPlace: Place? = null
    @JvmField var toPlace: Place? = null
    /**
     * At most one of the two map views is kept at a time; renderResults destroys the other before
     * assigning a new one.
     */
    var osmMapView: org.osmdroid.views.MapView? = null
    var googleMapView: com.google.android.gms.maps.MapView? = null
    lateinit var avoidChips: ChipGroup
    var warningText: TextView? = null
    var rerouteSwitch: SwitchMaterial? = null
    /**
     * Consumption of the linked car; it reaches the planner only while carConsumptionSwitch is
     * checked, and otherwise null is passed.
     */
    var carConsumption: Double? = null
    lateinit var carLine: TextView
    lateinit var carConsumptionSwitch: SwitchMaterial
    /**
     * Alternatives from the last successful plan; renderResults shows routes[selectedIndex] as the
     * active one.
     */
    var routes: List<RoutePlan> = emptyList()
    @JvmField var selectedIndex: Int = 0
    /**
     * The request and destination are kept with routes, so that renderResults and navigation use
     * the same inputs that produced the plans.
     */
    var routeRequest: RouteRequest? = null
    var destination: Place? = null
    /**
     * Registered in a field initializer, so the registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    val locationLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    /**
     * Releases both maps and nulls the fields, so later onPause or onResume calls reach no
     * destroyed view through the safe calls. Google's MapView must receive its stop and destroy
     * events explicitly.
     */
    override fun onDestroyView() {
        osmMapView?.onDetach()
        osmMapView = null
        googleMapView?.let { it.onPause(); it.onStop(); it.onDestroy() }
        googleMapView = null
        super.onDestroyView()
    }

    /**
     * Google's MapView must receive pause forwarded from its host; OSMDroid's MapView pauses its
     * tile loading the same way.
     */
    override fun onPause() {
        osmMapView?.onPause()
        googleMapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The vehicle line is refreshed on each resume, because the vehicle profile may have
        // changed while another screen was shown. The view is looked up by its id.
        view?.findViewById<TextView>(R.id.route_summary)?.text = summaryText()
        osmMapView?.onResume()
        googleMapView?.onResume()
        // Launched on the view lifecycle scope, so it is dropped if the view is destroyed first.
        // The linked car's status, when a code is stored, replaces the SoC slider.
        viewLifecycleOwner.lifecycleScope.launch { updateFromButton(); CarStatusLoader(this@RouteFragment).load() }
    }

    /**
     * Reads the avoid chips by the string tags set in onCreateView; for example, checking only the
     * tolls chip gives tolls true with highways and ferries false. Every child of avoidChips must
     * be a Chip, or the cast fails.
     */
    fun getAvoidOptions(): RouteOptions {
        val chips = (0 until avoidChips.childCount).map { avoidChips.getChildAt(it) as Chip }
        val checkedTags = chips.filter { it.isChecked }.map { it.tag }
        return RouteOptions("tolls" in checkedTags, "highways" in checkedTags, "ferries" in checkedTags, true)
    }

    /**
     * Wrapper around the companion extension, so the formatting can be called as a plain member
     * method.
     */
    fun formatOneDecimal(value: Double): String = value.toOneDecimal()

    /**
     * Splits minutes into hours and remainder from 60 upward; for example, 135 gives 2 and 15 for
     * the hours-and-minutes string, while 45 uses the minutes-only string.
     */
    fun formatDuration(minutes: Int): String =
        if (minutes >= 60) getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)
        else getString(R.string.duration_minutes, minutes)

    /**
     * Queries shorter than three characters after trimming are rejected with a toast and start no
     * search; for example, " ab " trims to 2 characters.
     */
    fun search(query: String, onResult: (Place) -> Unit) {
        val trimmed = query.trim()
        if (trimmed.length < 3) {
            Toast.makeText(requireContext(), R.string.route_query_too_short, Toast.LENGTH_SHORT).show()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // No match ends the search with a toast, and onResult is not called.
            StationPicker(this@RouteFragment, trimmed, onResult).pick()
        }
    }

    /**
     * A null editor text is treated as an empty query, which the length check in search then
     * rejects.
     */
    fun onSearchClick() {
        val query = toInput.text?.toString()
        search(query ?: "") { place ->
            toPlace = place
            viewLifecycleOwner.lifecycleScope.launch {
                // Reads the Int tag of the checked power chip. It falls back to 50 kW when no chip
                // is found or the tag is not an Int.
                val power = powerChips.findViewById<Chip>(powerChips.checkedChipId)?.tag as? Int ?: 50
                // A failed request shows an error card instead of results, and the earlier route
                // state stays as it was.
                try {
                    // The SoC slider's float value is truncated to a whole percent. Both this call
                    // and plan may throw, and the fields below are assigned only after both
                    // succeed.
                    val request = RoutePlanner.request(requireContext(), fromPlace, place, socSlider.value.toInt(), power, getAvoidOptions(),
                        carConsumption?.takeIf { carConsumptionSwitch.isChecked })
                    val plans = RoutePlanner.plan(request)
                    routeRequest = request
                    destination = place
                    routes = plans
                    // Each new plan starts with its first alternative selected, because the old
                    // index may exceed the new list size.
                    selectedIndex = 0
                    renderResults()
                } catch (exception: Exception) {
                    // A closed screen cancels the search: that ends it quietly, with no error card.
                    if (exception is CancellationException) throw exception
                    // The results area is cleared before the error card is added, so an earlier
                    // route's cards are replaced rather than kept alongside the error.
                    val context = requireContext()
                    resultsLayout.removeAllViews()
                    resultsLayout.addView(UiHelper.wrapInCard(context,
                        UiHelper.createTextView(context, exception.message ?: getString(R.string.route_error), R.attr.textAppearanceBodyMedium,
                            MaterialColors.getColor(context, R.attr.colorError, 0)).apply {
                            setPadding(UiHelper.dp(context, 16), UiHelper.dp(context, 14), UiHelper.dp(context, 16), UiHelper.dp(context, 14))
                        }, null).apply { (layoutParams as LinearLayout.LayoutParams).topMargin = UiHelper.dp(context, 16) })
                }
            }
        }
    }

    /**
     * Rebuilds the whole results area from routeRequest, destination and routes[selectedIndex]. If
     * any is missing, or the index is out of range, it returns without touching the existing
     * views. Selecting another route calls it again, which also builds a new map.
     */
    fun renderResults() {
        val context = requireContext()
        val request = routeRequest ?: return
        val target = destination ?: return
        val plan = routes.getOrNull(selectedIndex) ?: return
        resultsLayout.removeAllViews()
        // The alternatives header appears only when more than one plan exists.
        if (routes.size > 1) {
            val header = UiHelper.createTextView(context, getString(R.string.route_alternatives, routes.size), R.attr.textAppearanceTitleMedium, null)
            header.setPadding(0, UiHelper.dp(context, 16), 0, UiHelper.dp(context, 4))
            resultsLayout.addView(header)
        }
        // Μία κάρτα για κάθε εναλλακτική διαδρομή.
        routes.forEachIndexed { index, alternative ->
            val column = UiHelper.createVerticalLayout(context, 16, 12)
            // A blank route label falls back to the generic route title.
            var label = alternative.label
            if (label.isBlank()) {
                label = getString(R.string.route_title)
            }
            val parts = listOf(
                label,
                String.format(Locale.GERMANY, "%.1f", alternative.distanceKm) + " km",
                formatDuration(alternative.totalMinutes)
            )
            column.addView(UiHelper.createTextView(context, parts.joinToString(" \u00b7 "), R.attr.textAppearanceTitleMedium, null))
            if (alternative.tags.isNotEmpty()) {
                column.addView(UiHelper.createTextView(context, alternative.tags.joinToString(" \u00b7 "), R.attr.textAppearanceLabelMedium,
                    MaterialColors.getColor(context, R.attr.colorPrimary, 0)))
            }
            val arrival = alternative.arrivalSoc
            // Αυτονομία κατά την άφιξη, αν δεν τη δίνει η διαδρομή: ενέργεια μπαταρίας / κατανάλωση ανά 100 km.
            val range = alternative.arrivalRangeKm
                ?: (arrival / 100.0 * request.batteryKwh / request.consumption * 100).toInt()
            column.addView(UiHelper.createTextView(context, getString(R.string.route_arrival, arrival, range), R.attr.textAppearanceBodyLarge,
                context.getColor(if (arrival < 10) R.color.soc_low else R.color.soc_ok)))
            // The stop summary counts the stops and formats their total charging time with
            // formatDuration.
            val stopsText = if (alternative.stops.isEmpty()) getString(R.string.route_no_stops)
            else getString(R.string.route_stops_summary, alternative.stops.size, formatDuration(alternative.chargeMinutes))
            var consumptionText = ""
            val consumption = alternative.consumption
            // The consumption comparison is appended only when the route reports its own
            // consumption. A missing ascent is shown as 0, and %,d groups thousands in the German
            // style, for example 1.250.
            if (consumption != null) {
                consumptionText = " \u00b7 " + getString(R.string.route_consumption,
                    consumption.toDouble().toOneDecimal(),
                    request.consumption.toOneDecimal(),
                    String.format(Locale.GERMANY, "%,d", alternative.ascentM ?: 0))
            }
            column.addView(UiHelper.createTextView(context, stopsText + consumptionText, R.attr.textAppearanceBodySmall,
                MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0)))
            // Each card gets its own index, so a tap on the card refers to that alternative.
            val card = UiHelper.wrapInCard(context, column, SelectRouteAction(this, index))
            // The selected alternative is marked by a 2 dp primary-coloured outline and a content
            // description for screen readers.
            if (index == selectedIndex) {
                card.strokeWidth = UiHelper.dp(context, 2)
                card.strokeColor = MaterialColors.getColor(context, R.attr.colorPrimary, 0)
                card.contentDescription = getString(R.string.route_selected)
            }
            // The first card needs no top margin under the header, but gets 16 dp when it is the
            // only card and follows the form directly.
            if (index == 0) {
                (card.layoutParams as LinearLayout.LayoutParams).topMargin = UiHelper.dp(context, if (routes.size > 1) 0 else 16)
            }
            resultsLayout.addView(card)
        }

        val startButton = MaterialButton(context, null)
        startButton.text = getString(R.string.route_start_navigation)
        startButton.setIconResource(R.drawable.ic_navigation)
        // The listener receives the selected plan as it was at render time, and a new one is made
        // on each re-render.
        startButton.setOnClickListener(ScreenActionListener(this, 1, plan))
        val startParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            (56 * context.resources.displayMetrics.density).toInt())
        startParams.topMargin = (context.resources.displayMetrics.density * 4).toInt()
        resultsLayout.addView(startButton, startParams)

        // A stored google_map_failed flag forces the OSMDroid branch even when Play Services are
        // available.
        val googleFailed = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("google_map_failed", false)
        val stops = plan.stops
        val start = request.from
        val mapHolder: ViewGroup
        // Google Maps όταν υπάρχουν οι Play Services, αλλιώς OSMDroid.
        if (!googleFailed && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            val mapContext = requireContext()
            // Switching to Google drops any OSMDroid view and destroys the previous Google view,
            // so no stale map keeps running.
            osmMapView?.onDetach()
            osmMapView = null
            googleMapView?.let { it.onPause(); it.onStop(); it.onDestroy() }
            val mapView = com.google.android.gms.maps.MapView(mapContext)
            googleMapView = mapView
            mapView.contentDescription = getString(R.string.route_map_description, stops.size)
            // A MapView made in code needs onCreate and onStart forwarded by hand. Passing null
            // means no saved map state is restored.
            mapView.onCreate(null)
            mapView.onStart()
            // onResume is forwarded only when the fragment is already resumed; otherwise the
            // fragment's own onResume reaches the view later through googleMapView.
            if (isResumed) {
                mapView.onResume()
            }
            // Drawing on the Google map happens in the async callback, which receives the selected
            // plan, the start point and the destination.
            mapView.getMapAsync(RouteMapCallback(this, mapContext, plan, start, target))
            // Ο χάρτης κρατά τις κινήσεις αφής αντί για το ScrollView.
            mapHolder = object : FrameLayout(mapContext) {
                override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                    // This is called on every event, because ViewGroup passes the request up the
                    // parent chain. That stops the outer ScrollView from taking vertical drags
                    // away from map panning.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return super.dispatchTouchEvent(ev)
                }
            }
            mapHolder.addView(mapView)
        } else {
            googleMapView?.let { it.onPause(); it.onStop(); it.onDestroy() }
            googleMapView = null
            val mapView = MapView(context)
            // OSMDroid draws in this branch with the standard MAPNIK tiles and pinch zoom, and the
            // on-screen zoom buttons are hidden.
            mapView.setTileSource(TileSourceFactory.MAPNIK)
            mapView.setMultiTouchControls(true)
            mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
            mapView.contentDescription = getString(R.string.route_map_description, stops.size)
            // The previous OSMDroid view is detached before the field is replaced, so its
            // resources are released.
            osmMapView?.onDetach()
            osmMapView = mapView
            // Alternatives are added before the selected line. OSMDroid draws overlays in list
            // order, so the selected route is painted on top.
            routes.forEachIndexed { index, alternative ->
                if (index != selectedIndex) {
                    val line = Polyline(mapView)
                    line.setPoints(alternative.geometry.map { GeoPoint(it.first, it.second) })
                    line.outlinePaint.color = context.getColor(R.color.route_alternative)
                    line.outlinePaint.strokeWidth = (context.resources.displayMetrics.density * 4).toInt().toFloat()
                    // Tapping an alternative line makes it the selected route and re-renders. The
                    // click is consumed by returning true.
                    line.setOnClickListener { _, _, _ ->
                        selectedIndex = index
                        renderResults()
                        true
                    }
                    mapView.overlays.add(line)
                }
            }
            val selectedLine = Polyline(mapView)
            selectedLine.setPoints(plan.geometry.map { GeoPoint(it.first, it.second) })
            selectedLine.outlinePaint.color = context.getColor(R.color.route_selected)
            // The selected line is 6 dp wide against 4 dp for alternatives, which makes it stand
            // out.
            selectedLine.outlinePaint.strokeWidth = (6 * context.resources.displayMetrics.density).toInt().toFloat()
            mapView.overlays.add(selectedLine)
            val icons = MarkerIconFactory(context)
            // Local helper that shares the mapView and icons. Its anchor matches the one used by
            // addGoogleMarker, so both maps place the icons the same way.
            fun addMarker(lat: Double, lon: Double, color: Int, title: String?, label: String?) {
                val marker = Marker(mapView)
                marker.position = GeoPoint(lat, lon)
                marker.icon = BitmapDrawable(resources, icons.createLabelMarker(color, true, label))
                marker.setAnchor(0.1f, 0.5f)
                marker.title = title
                mapView.overlays.add(marker)
            }
            // Markers are added in order: start, then stops numbered from 1, then destination.
            // Later markers draw above earlier ones.
            addMarker(start.first, start.second, Color.parseColor("#455A64"), getString(R.string.route_start), null)
            stops.forEachIndexed { i, stop ->
                addMarker(stop.lat, stop.lon, stopColor(stop), stop.name, (i + 1).toString())
            }
            addMarker(target.lat, target.lon, Color.parseColor("#C62828"), target.name, null)
            // Zooming waits for a posted runnable, because fitting a bounding box needs the view's
            // laid-out size. An empty geometry skips the zoom, since BoundingBox.fromGeoPoints
            // needs points.
            mapView.post {
                val points = plan.geometry.map { GeoPoint(it.first, it.second) }
                if (points.isNotEmpty()) {
                    mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, UiHelper.dp(context, 32))
                }
            }
            mapHolder = mapView
        }
        val mapCard = UiHelper.wrapInCard(context, mapHolder, null)
        // The map card has a fixed height of 280 dp, because a map inside a ScrollView has no
        // natural height of its own.
        val mapParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(context, 280))
        mapParams.topMargin = UiHelper.dp(context, 8)
        mapParams.bottomMargin = UiHelper.dp(context, 8)
        mapCard.layoutParams = mapParams
        resultsLayout.addView(mapCard)

        val summary = UiHelper.createVerticalLayout(context, 16, 14)
        summary.addView(UiHelper.createTextView(context,
            getString(R.string.route_total, String.format(Locale.GERMANY, "%.1f", plan.distanceKm), formatDuration(plan.totalMinutes)),
            R.attr.textAppearanceTitleLarge, null))
        val arrivalSoc = plan.arrivalSoc
        summary.addView(UiHelper.createTextView(context,
            getString(R.string.route_details, formatDuration(plan.driveMinutes), stops.size, formatDuration(plan.chargeMinutes), arrivalSoc),
            R.attr.textAppearanceBodyMedium, null))
        // The trip's lowest charge is shown only when it is below the arrival charge. For example,
        // a minimum of 8% with an arrival of 15% is shown, while 15% and 15% is hidden.
        val minSoc = plan.minSoc?.takeIf { it < arrivalSoc }
        if (minSoc != null) {
            summary.addView(UiHelper.createTextView(context, getString(R.string.route_min_soc, minSoc), R.attr.textAppearanceBodySmall,
                MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0)))
        }
        resultsLayout.addView(UiHelper.wrapInCard(context, summary, null))
        // When the route needs no charging stops, an explicit note is added in place of an empty
        // list.
        if (stops.isEmpty()) {
            resultsLayout.addView(UiHelper.createTextView(context, getString(R.string.route_no_charging), R.attr.textAppearanceBodyLarge, null))
        }

        stops.forEachIndexed { index, stop ->
            val stopColumn = UiHelper.createVerticalLayout(context, 16, 14)
            stopColumn.addView(UiHelper.createTextView(context, "${index + 1}. ${stop.name}", R.attr.textAppearanceTitleMedium, null))
            // Missing or non-positive power is omitted. From 10 kW upward the value is truncated
            // to a whole number, so 22.5 becomes "22 kW"; below 10 kW one decimal with a dot is
            // kept, so 7.4 becomes "7.4 kW".
            val power = stop.powerKw?.takeIf { it > 0.0 }?.let {
                if (it >= 10.0) "${it.toInt()} kW" else String.format(Locale.US, "%.1f kW", it)
            }
            val distance = getString(R.string.route_stop_distance, String.format(Locale.GERMANY, "%.1f", stop.alongKm))
            // Connector availability is shown only when both the free count and the total are
            // known.
            val connectors = stop.available?.let { free ->
                stop.points?.let { total -> getString(R.string.connectors_available, free, total) }
            }
            // listOfNotNull drops a missing operator, power or connector count, so no empty
            // separators appear.
            stopColumn.addView(UiHelper.createTextView(context, listOfNotNull(stop.operator, power, distance, connectors).joinToString(" \u00b7 "),
                R.attr.textAppearanceBodySmall, MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0)))
            val chargeLine = getString(R.string.route_stop_charge, stop.arrivalSoc, stop.departSoc, formatDuration(stop.chargeMinutes))
            // A cost of 12.5 becomes " · ≈ 12,50 €", and a missing cost adds nothing.
            val cost = stop.costEur?.let {
                " \u00b7 \u2248 " + String.format(Locale.GERMANY, "%.2f", it.toDouble()).replace("/kWh", "") + " \u20ac"
            } ?: ""
            stopColumn.addView(UiHelper.createTextView(context, chargeLine + cost, R.attr.textAppearanceBodyMedium, null))
            val actions = LinearLayout(context)
            val detailsButton = MaterialButton(context, null, R.attr.borderlessButtonStyle)
            detailsButton.text = getString(R.string.route_stop_details)
            // The details button gets the stop and the context it should act on.
            detailsButton.setOnClickListener(RouteStopClickListener(this, context, stop))
            actions.addView(detailsButton)
            stopColumn.addView(actions)
            resultsLayout.addView(UiHelper.wrapInCard(context, stopColumn, null))
        }

        val navigateButton = MaterialButton(context, null, R.attr.materialButtonTonalStyle)
        navigateButton.text = getString(R.string.route_navigate)
        navigateButton.setIconResource(R.drawable.ic_navigation)
        // Navigation gets the plan and request captured at render time, which are the ones
        // currently shown.
        navigateButton.setOnClickListener { openNavigation(context, plan, request) }
        val navigateParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(context, 56))
        navigateParams.topMargin = UiHelper.dp(context, 8)
        resultsLayout.addView(navigateButton, navigateParams)

        val continueButton = MaterialButton(context, null, R.attr.materialButtonTonalStyle)
        continueButton.text = getString(R.string.route_continue)
        continueButton.setIconResource(R.drawable.ic_next)
        // Makes the current destination the origin for the next search. It only updates the button
        // and does not start a new plan.
        continueButton.setOnClickListener {
            fromPlace = target
            updateFromButton()
        }
        resultsLayout.addView(continueButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(context, 56)))

        // The plan's disclaimer and attribution are shown on two lines at the bottom of the
        // results.
        val footer = UiHelper.createTextView(context, plan.disclaimer + "\n" + plan.attribution, R.attr.textAppearanceBodySmall,
            MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0))
        footer.setPadding(4, UiHelper.dp(context, 10), 4, 0)
        resultsLayout.addView(footer)
    }

    /**
     * Stops whose id is not in the repository get the unknown-station colour. Otherwise the status
     * colour also depends on whether the repository data is stale.
     */
    fun stopColor(stop: RouteStop): Int {
        val station = AppState.repository().findStation(stop.id)
            ?: return requireContext().getColor(R.color.station_unknown)
        return StationFormatter.statusColor(requireContext(), station, AppState.repository().isStale())
    }

    /**
     * With no origin the button shows the placeholder name and the station icon; with an origin it
     * shows the place name and the location icon.
     */
    fun updateFromButton() {
        val name = fromPlace?.name ?: getString(R.string.route_no_station)
        fromButton.text = getString(R.string.route_from, name)
        fromButton.setIconResource(if (fromPlace == null) R.drawable.ic_station else R.drawable.ic_location)
    }

    /**
     * Returns the no-vehicle text when no profile exists, and uses a fallback name for a blank
     * model.
     */
    fun summaryText(): String {
        val vehicle = AppState.vehicleProfile(requireContext()) ?: return getString(R.string.route_no_vehicle)
        var model = vehicle.model
        if (model.isBlank()) {
            model = getString(R.string.route_vehicle_fallback)
        }
        val battery = vehicle.batteryKwh
        // Whole battery sizes drop the decimal, so 77.0 gives "77" and 58.5 gives "58,5" with a
        // German decimal comma.
        val formatted = if (battery % 1.0 == 0.0) String.format(Locale.GERMANY, "%.0f", battery)
        else String.format(Locale.GERMANY, "%.1f", battery)
        return getString(R.string.route_summary_vehicle, model, formatted.replace("kW", "kWh"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = UiHelper.createVerticalLayout(context, 16, 8)
        layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, UiHelper.dp(context, 32))
        // contentLayout is assigned before any addView call, because the later steps add to the
        // lateinit field rather than to the local variable.
        contentLayout = layout

        val title = UiHelper.createTextView(context, getString(R.string.route_title), R.attr.textAppearanceHeadlineSmall, null)
        title.setPadding(0, UiHelper.dp(context, 12), 0, 0)
        // The title is marked as a heading for accessibility services.
        ViewCompat.setAccessibilityHeading(title, true)
        layout.addView(title)
        contentLayout.addView(UiHelper.createTextView(context, getString(R.string.route_hint), R.attr.textAppearanceBodyMedium,
            MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0)))

        this.fromButton = MaterialButton(context, null, R.attr.materialButtonTonalStyle).apply {
            setIconResource(R.drawable.ic_station)
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            // Tapping the origin button opens the start-point dialog: search a place, or clear
            // the origin.
            setOnClickListener(InputClickListener(this@RouteFragment, 0))
        }
        contentLayout.addView(this.fromButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(context, 56))
            .apply { topMargin = UiHelper.dp(context, 16) })

        val inputLayout = TextInputLayout(context, null, R.attr.textInputOutlinedStyle)
        inputLayout.hint = getString(R.string.route_destination_hint)
        inputLayout.setStartIconDrawable(R.drawable.ic_location)
        inputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        inputLayout.setEndIconDrawable(R.drawable.ic_search)
        inputLayout.setEndIconContentDescription(R.string.btn_search)
        this.toInput = TextInputEditText(inputLayout.context, null).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { onSearchClick(); true } else false
            }
        }
        inputLayout.setEndIconOnClickListener { onSearchClick() }
        inputLayout.addView(this.toInput)
        contentLayout.addView(inputLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = UiHelper.dp(context, 8) })

        this.socLabel = UiHelper.createTextView(context, "", R.attr.textAppearanceLabelLarge, null).apply { setPadding(0, UiHelper.dp(context, 16), 0, 0) }
        contentLayout.addView(this.socLabel)
        // Slider from 1 to 100 in whole steps, starting at 80%.
        this.socSlider = Slider(context, null).apply {
            valueFrom = 1f; valueTo = 100f; stepSize = 1f; value = 80f
            contentDescription = getString(R.string.route_current_charge)
            addOnChangeListener(SocSliderListener(this@RouteFragment))
        }
        // The label is set by hand to match the starting value, because the change listener runs
        // only when the value changes.
        socLabel.text = getString(R.string.route_which, 80)
        contentLayout.addView(this.socSlider)

        contentLayout.addView(UiHelper.createTextView(context, getString(R.string.route_charger_type), R.attr.textAppearanceLabelLarge, null))
        // Selection is both single and required, so exactly one power chip stays checked, and
        // onSearchClick can read its Int tag.
        this.powerChips = ChipGroup(context, null).apply { isSingleSelection = true; isSelectionRequired = true }
        for (power in listOf(50, 100, 150)) {
            powerChips.addView(Chip(context, null, 0).apply {
                // The tag holds the power as an Int, which onSearchClick reads back. Only 50 kW
                // starts checked.
                id = View.generateViewId(); text = "\u2265 $power kW"; isCheckable = true; tag = power; isChecked = (power == 50)
            })
        }
        contentLayout.addView(this.powerChips)

        contentLayout.addView(TextView(context).apply {
            text = getString(R.string.route_avoid_hint)
            setTextAppearance(TypedValue().also { context.theme.resolveAttribute(R.attr.textAppearanceLabelLarge, it, true) }.resourceId)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, 0)
        })
        // Avoid choices are restored from the "fortisi" preferences under route_avoid_<key>, the
        // same keys the chip listener writes.
        val prefs = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
        val avoidTolls = prefs.getBoolean("route_avoid_tolls", false)
        val avoidHighways = prefs.getBoolean("route_avoid_highways", false)
        val avoidFerries = prefs.getBoolean("route_avoid_ferries", false)
        this.avoidChips = ChipGroup(context, null)
        val avoidOptions = listOf(
            Triple("tolls", R.string.route_avoid_tolls, avoidTolls),
            Triple("highways", R.string.route_avoid_highways, avoidHighways),
            Triple("ferries", R.string.route_avoid_ferries, avoidFerries)
        )
        for ((key, labelRes, checked) in avoidOptions) {
            avoidChips.addView(Chip(context, null, 0).apply {
                // The string tag must match the keys that getAvoidOptions checks.
                id = View.generateViewId(); text = getString(labelRes); isCheckable = true; isChecked = checked; tag = key
                // The listener is attached after isChecked is set, so restoring the saved state
                // does not write it back. Any later change hides the warning and the reroute
                // switch, and saves the new state.
                setOnCheckedChangeListener { _, isNowChecked ->
                    warningText?.visibility = View.GONE
                    rerouteSwitch?.visibility = View.GONE
                    context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit { putBoolean("route_avoid_$key", isNowChecked) }
                }
            })
        }
        contentLayout.addView(this.avoidChips)
        val warning = UiHelper.createTextView(context, "", R.attr.textAppearanceBodySmall, MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0))
            .apply { setPadding(0, UiHelper.dp(context, 6), 0, 0); visibility = View.GONE }
        this.warningText = warning
        contentLayout.addView(warning)
        // Starts checked but hidden; it is hidden again whenever an avoid chip changes.
        val reroute = SwitchMaterial(context).apply { text = getString(R.string.route_reroute_warning); isChecked = true; visibility = View.GONE }
        this.rerouteSwitch = reroute
        contentLayout.addView(reroute)

        contentLayout.addView(SwitchMaterial(context).apply {
            text = getString(R.string.nav_speed_cameras)
            // Speed-camera alerts default to on and are saved under nav_cameras as soon as the
            // switch changes.
            isChecked = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("nav_cameras", true)
            setOnCheckedChangeListener { _, checked -> context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit { putBoolean("nav_cameras", checked) } }
        })
        contentLayout.addView(SwitchMaterial(context).apply {
            text = getString(R.string.nav_traffic_signals)
            // Traffic-signal alerts default to on and are saved under nav_signals as soon as the
            // switch changes.
            isChecked = context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("nav_signals", true)
            setOnCheckedChangeListener { _, checked -> context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit { putBoolean("nav_signals", checked) } }
        })

        val summary = UiHelper.createTextView(context, summaryText(), R.attr.textAppearanceBodySmall, MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0)).apply {
            // This id lets onResume find the view again and refresh the vehicle text. A tap
            // refreshes it at once.
            id = R.id.route_summary
            setPadding(0, UiHelper.dp(context, 6), 0, 0)
            setOnClickListener { text = summaryText() }
        }
        contentLayout.addView(summary)
        // The linked car's line and the switch for its derived consumption stay hidden until
        // CarStatusLoader has a car status to show.
        carLine = UiHelper.createTextView(context, "", R.attr.textAppearanceBodySmall, MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0))
            .apply { setPadding(0, UiHelper.dp(context, 6), 0, 0); visibility = View.GONE }
        contentLayout.addView(carLine)
        carConsumptionSwitch = SwitchMaterial(context).apply { text = getString(R.string.route_use_car_consumption); visibility = View.GONE }
        contentLayout.addView(carConsumptionSwitch)

        contentLayout.addView(MaterialButton(context, null).apply {
            text = getString(R.string.route_compute); setIconResource(R.drawable.ic_directions); setOnClickListener { onSearchClick() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(context, 56)).apply { topMargin = UiHelper.dp(context, 16) })
        // Created with no padding, because the results cards bring their own spacing.
        this.resultsLayout = UiHelper.createVerticalLayout(context, 0, 0)
        contentLayout.addView(this.resultsLayout)

        // This must run after fromButton has been created, because it writes to the lateinit
        // field.
        updateFromButton()
        return ScrollView(context).apply { addView(contentLayout) }
    }

    companion object {
        /** Ένα δεκαδικό ψηφίο με κόμμα, π.χ. 121.36 -> "121,4". */
        fun Double.toOneDecimal(): String = String.format(Locale.GERMANY, "%.1f", this)

        /**
         * Converts a latitude and longitude pair, with latitude first, into a Google LatLng.
         */
        @JvmStatic
        fun Pair<Double, Double>.toLatLng() = LatLng(first, second)

        /**
         * Exposed to Java as addMarker. It uses the same label icon and anchor as the OSMDroid
         * markers, and a z-index of 3 draws it above overlays with a lower z-index. It returns the
         * GoogleMap.addMarker result as is.
         */
        @JvmStatic @JvmName("addMarker")
        fun addGoogleMarker(map: GoogleMap, icons: MarkerIconFactory, lat: Double, lon: Double, color: Int,
                            title: String?, label: String?, snippet: String?): GoogleMarker? {
            val options = MarkerOptions()
            options.position(LatLng(lat, lon))
            options.title(title)
            options.snippet(snippet)
            options.anchor(0.1f, 0.5f)
            options.zIndex(3f)
            options.icon(BitmapDescriptorFactory.fromBitmap(icons.createLabelMarker(color, true, label)))
            return map.addMarker(options)
        }

        @JvmStatic
        fun RouteFragment.openNavigation(context: Context, plan: RoutePlan, request: RouteRequest) {
            NavHolder.request = request
            NavHolder.plan = plan
            NavHolder.destinationName = destination?.name.orEmpty()
            startActivity(Intent(context, NavigationActivity::class.java))
        }
    }
}
