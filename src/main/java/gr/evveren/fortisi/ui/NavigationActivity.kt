package gr.evveren.fortisi.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.charge.GeoUtils
import app.charge.RoadAlert
import app.charge.RoutePlan
import app.charge.RouteRequest
import app.map.ActionClickListener
import app.map.AlertActionListener
import app.map.InsetsMarginListener
import app.map.MapReadyCallback
import app.map.MarkerIconFactory
import app.map.NavigationAction
import app.map.PrefsAction
import app.map.NavigationLocationListener
import app.map.RouteFragment
import app.map.TtsInitListener
import app.map.UiHelper
import app.map.fetchRouteAlertsWithRetry
import app.map.pollCarStatus
import app.maps.AppState
import app.station.Station
import app.format.StationFormatter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import gr.evveren.fortisi.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nav.NavHolder

/**
 * Turn-by-turn navigation along the route handed over in NavHolder (by the route planner or NavTo).
 * The screen is built in code: a full-screen Google map with an overlay whose children are, in
 * NavLand's order, [0] the map, [1] the maneuver box, [2] the road-alert chip, [3] the trip card,
 * then the recenter and voice buttons. Location fixes go to NavigationLocationListener, which
 * matches them to the route, speaks the maneuvers and alerts and asks for a reroute; the car status
 * is polled every minute and the road alerts are fetched for each route id.
 */
class NavigationActivity : AppCompatActivity() {
    lateinit var request: RouteRequest
    lateinit var plan: RoutePlan
    /** Route km at each geometry point of the plan. */
    lateinit var cumulativeKm: DoubleArray
    /** Route km where each maneuver of the plan starts. */
    @JvmField var maneuverKm: List<Double> = emptyList()
    /** Speed cameras, red-light cameras and traffic signals along the route. */
    @JvmField var hazards: List<RoadAlert> = emptyList()

    @JvmField var googleMap: GoogleMap? = null
    lateinit var mapView: MapView
    /** Station markers near the camera, by station id, and the station of each marker. */
    @JvmField val markerCache = HashMap<String, Marker>()
    @JvmField val markerStations = HashMap<Marker, Station>()
    private val routeOverlays = ArrayList<Any>()
    private val hazardMarkers = ArrayList<Marker>()

    @JvmField var lastLocation: Location? = null
    @JvmField var arrived = false
    @JvmField var followCamera = true
    /** The route segment of the last fix, the route km reached and the stops passed. */
    @JvmField var snapIndex = 0
    @JvmField var progressKm = 0.0
    @JvmField val reachedStops = HashSet<Int>()
    @JvmField var offRouteCount = 0
    @JvmField var reroutePending = false
    @JvmField var lastRerouteMillis = 0L
    @JvmField val announcedNow = HashSet<Int>()
    @JvmField val announcedEarly = HashSet<Int>()
    @JvmField val announcedAlerts = HashSet<Int>()

    /** The route's SoC at baseKm: the start, then each reached stop's departure SoC. */
    @JvmField var socSetByUser = false
    @JvmField var baseSoc = 0.0
    @JvmField var baseKm = 0.0
    /** Measured over planned consumption, learned from the car's reports. */
    @JvmField var consumptionFactor = 1.0
    /** The car's last SoC report while driving, and the route km it came at. */
    @JvmField var pendingSoc: Double? = null
    @JvmField var pendingSocKm = 0.0
    /** The car's reported SoC and the route km it was reported at; null without a linked car. */
    @JvmField var soc: Double? = null
    @JvmField var socKm = 0.0
    @JvmField var isCharging = false

    @JvmField var tts: TextToSpeech? = null
    @JvmField var ttsReady = false
    /** A phrase asked for before the speech engine was ready; spoken once it is. */
    @JvmField var pendingSpeech: String? = null
    private var focusRequest: AudioFocusRequest? = null

    lateinit var maneuverIcon: ImageView
    lateinit var maneuverDistance: TextView
    lateinit var maneuverText: TextView
    lateinit var thenText: TextView
    lateinit var alertChip: TextView
    lateinit var recenter: FloatingActionButton
    lateinit var voiceFab: FloatingActionButton
    private lateinit var remainingText: TextView
    private lateinit var socText: TextView
    private lateinit var nextStopText: TextView
    private lateinit var etaText: TextView
    private var locationListener: NavigationLocationListener? = null
    private var alertsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a handed-over route there is nothing to navigate.
        val heldRequest = NavHolder.request
        val heldPlan = NavHolder.plan
        if (heldRequest == null || heldPlan == null || heldPlan.geometry.size < 2) {
            finish()
            return
        }
        request = heldRequest
        val overlay = FrameLayout(this)
        mapView = MapView(this)
        mapView.onCreate(null)
        overlay.addView(mapView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val headerCard = buildManeuverBox()
        overlay.addView(headerCard, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
            .apply { setMargins(dp(8), dp(8), dp(8), 0) })
        alertChip = TextView(this).apply {
            setTextColor(Color.WHITE)
            compoundDrawablePadding = dp(6)
            setPadding(dp(12), dp(6), dp(12), dp(6))
            background = GradientDrawable().apply { cornerRadius = dp(16).toFloat(); setColor(Color.parseColor("#C62828")) }
            visibility = View.GONE
        }
        overlay.addView(alertChip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)
            .apply { topMargin = dp(150); leftMargin = dp(12) })
        val footerCard = buildTripCard()
        overlay.addView(footerCard, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            .apply { setMargins(dp(8), 0, dp(8), dp(8)) })
        recenter = FloatingActionButton(this).apply {
            size = FloatingActionButton.SIZE_MINI
            setImageResource(R.drawable.ic_location)
            contentDescription = getString(R.string.nav_recenter)
            visibility = View.GONE
            setOnClickListener(ActionClickListener(NavigationAction(this@NavigationActivity, 3), 3))
        }
        overlay.addView(recenter, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL)
            .apply { setMargins(0, dp(72), dp(8), 0) })
        voiceFab = FloatingActionButton(this).apply {
            size = FloatingActionButton.SIZE_MINI
            setImageResource(if (getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("nav_voice", true)) R.drawable.ic_volume_on else R.drawable.ic_volume_off)
            contentDescription = getString(R.string.nav_voice)
            setOnClickListener(ActionClickListener(NavigationAction(this@NavigationActivity, 4), 4))
        }
        overlay.addView(voiceFab, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL)
            .apply { setMargins(0, 0, dp(8), dp(72)) })
        setContentView(overlay)

        applyPlan(heldPlan, false)
        ViewCompat.setOnApplyWindowInsetsListener(overlay, InsetsMarginListener(headerCard, this, this, footerCard))
        NavLand.install(this, overlay)
        tts = TextToSpeech(this, TtsInitListener(this))
        mapView.getMapAsync(MapReadyCallback(1, this))
        // Back asks before ending the navigation.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                MaterialAlertDialogBuilder(this@NavigationActivity)
                    .setTitle(R.string.nav_end_title)
                    .setPositiveButton(R.string.nav_end, AlertActionListener(1, this@NavigationActivity))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        })
        lifecycleScope.launch { pollCarStatus() }
        startLocationUpdates()
    }

    /** [box [row [icon, [distance, text]], then]]: the nesting NavLand compacts. */
    private fun buildManeuverBox(): MaterialCardView {
        maneuverIcon = ImageView(this).apply { setImageResource(R.drawable.ic_nav_arrow) }
        maneuverDistance = UiHelper.createTextView(this, "", R.attr.textAppearanceHeadlineSmall, null)
        maneuverText = UiHelper.createTextView(this, "", R.attr.textAppearanceBodyLarge, null)
        val main = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(maneuverDistance)
            addView(maneuverText)
        }
        val row = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(maneuverIcon, LinearLayout.LayoutParams(dp(48), dp(48)))
            addView(main, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dp(12) })
        }
        thenText = UiHelper.createTextView(this, "", R.attr.textAppearanceBodyMedium,
            MaterialColors.getColor(this, R.attr.colorOnSurfaceVariant, 0))
        val box = UiHelper.createVerticalLayout(this, 16, 12).apply {
            addView(row)
            addView(thenText)
        }
        return MaterialCardView(this).apply { addView(box) }
    }

    /** [card [[remaining, battery], end], next stop, buttons, arrival time]: the rows NavLand minimizes. */
    private fun buildTripCard(): MaterialCardView {
        remainingText = UiHelper.createTextView(this, "", R.attr.textAppearanceTitleLarge, null)
        socText = UiHelper.createTextView(this, "", R.attr.textAppearanceBodyMedium, null)
        val rec = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(remainingText)
            addView(socText)
        }
        val endButton = MaterialButton(this, null, R.attr.borderlessButtonStyle).apply {
            text = getString(R.string.nav_end)
            setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
        val first = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(rec, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(endButton)
        }
        nextStopText = UiHelper.createTextView(this, "", R.attr.textAppearanceBodyMedium, null)
        val buttons = LinearLayout(this)
        // Overview, the route plan, another navigation app and the map settings.
        for ((label, action) in listOf(
            R.string.nav_overview to NavigationAction(this, 0),
            R.string.nav_plan to NavigationAction(this, 1),
            R.string.nav_external to NavigationAction(this, 2),
            R.string.nav_map_settings to PrefsAction(1, this, this)
        )) {
            buttons.addView(MaterialButton(this, null, R.attr.borderlessButtonStyle).apply {
                text = getString(label)
                setOnClickListener(ActionClickListener(action, 0))
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        etaText = UiHelper.createTextView(this, "", R.attr.textAppearanceBodyMedium,
            MaterialColors.getColor(this, R.attr.colorOnSurfaceVariant, 0))
        val card = UiHelper.createVerticalLayout(this, 16, 12).apply {
            addView(first)
            addView(nextStopText)
            addView(buttons)
            addView(etaText)
        }
        return MaterialCardView(this).apply { addView(card) }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (!UiHelper.hasLocationPermission(this)) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS when it is on, else the network provider; a fix a second.
        val provider = if (runCatching { manager.isProviderEnabled(LocationManager.GPS_PROVIDER) }.getOrDefault(false))
            LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val listener = NavigationLocationListener(this)
        locationListener = listener
        manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper())
    }

    /**
     * Takes [plan] as the route: route km per point and per maneuver, progress, passed stops and
     * spoken cues start over, the SoC estimate restarts from the request's SoC, the line and
     * markers are redrawn and the road alerts are fetched for its route id. After a reroute the
     * camera follows the new route at once.
     */
    fun applyPlan(plan: RoutePlan, rerouted: Boolean) {
        this.plan = plan
        val points = plan.geometry
        cumulativeKm = DoubleArray(points.size)
        for (i in 1 until points.size) {
            cumulativeKm[i] = cumulativeKm[i - 1] + GeoUtils.haversineKm(points[i - 1].first, points[i - 1].second, points[i].first, points[i].second)
        }
        maneuverKm = plan.maneuvers.map { cumulativeKm[it.index.coerceIn(0, cumulativeKm.size - 1)] }
        snapIndex = 0
        progressKm = 0.0
        offRouteCount = 0
        arrived = false
        reachedStops.clear()
        announcedNow.clear()
        announcedEarly.clear()
        announcedAlerts.clear()
        hazards = emptyList()
        baseSoc = request.socPercent.toDouble()
        baseKm = 0.0
        pendingSoc = null
        soc = null
        drawRouteOnMap()
        updateHazardMarkers()
        alertsJob?.cancel()
        plan.routeId?.let { id -> alertsJob = lifecycleScope.launch { fetchRouteAlertsWithRetry(this@NavigationActivity, id) } }
        updateNavigationUi()
        if (rerouted && followCamera) moveCamera()
    }

    /** The route line, numbered stop markers and the destination marker, replacing earlier ones. */
    fun drawRouteOnMap() {
        val map = googleMap ?: return
        routeOverlays.forEach { (it as? Polyline)?.remove(); (it as? Marker)?.remove() }
        routeOverlays.clear()
        routeOverlays.add(map.addPolyline(PolylineOptions().addAll(plan.geometry.map { LatLng(it.first, it.second) })
            .color(getColor(R.color.route_selected)).width(dp(8).toFloat()).zIndex(1f)))
        val icons = MarkerIconFactory(this)
        plan.stops.forEachIndexed { i, stop ->
            val station = AppState.repository().findStation(stop.id)
            val color = if (station == null) getColor(R.color.station_unknown) else StationFormatter.statusColor(this, station, AppState.repository().isStale())
            RouteFragment.addGoogleMarker(map, icons, stop.lat, stop.lon, color, "${i + 1}. ${stop.name}", (i + 1).toString(), null)?.let { routeOverlays.add(it) }
        }
        val end = plan.geometry.last()
        RouteFragment.addGoogleMarker(map, icons, end.first, end.second, Color.parseColor("#C62828"), NavHolder.destinationName, null, null)
            ?.let { routeOverlays.add(it) }
    }

    /** Markers for the road alerts that the nav_cameras and nav_signals settings keep. */
    fun updateHazardMarkers() {
        val map = googleMap ?: return
        hazardMarkers.forEach { it.remove() }
        hazardMarkers.clear()
        val prefs = getSharedPreferences("fortisi", Context.MODE_PRIVATE)
        for (alert in hazards) {
            val signal = alert.kind == "traffic_signals"
            if (!prefs.getBoolean(if (signal) "nav_signals" else "nav_cameras", true)) continue
            val icon = if (signal || alert.kind == "red_light") R.drawable.ic_alert_redlight else R.drawable.ic_alert_camera
            map.addMarker(MarkerOptions().position(LatLng(alert.lat, alert.lon)).title(if (signal) getString(R.string.nav_traffic_signals) else alertLabel(alert))
                .icon(BitmapDescriptorFactory.fromResource(icon)).anchor(0.5f, 0.5f).zIndex(2f))?.let { hazardMarkers.add(it) }
        }
    }

    /** Follows the last fix (else the route point reached), looking along the way it moves. */
    fun moveCamera() {
        val map = googleMap ?: return
        val fix = lastLocation
        val point = plan.geometry[snapIndex.coerceIn(0, plan.geometry.size - 1)]
        val target = if (fix != null) LatLng(fix.latitude, fix.longitude) else LatLng(point.first, point.second)
        val bearing = if (fix != null && fix.hasBearing() && fix.hasSpeed() && fix.speed > 1f) fix.bearing else bearingAtSegment(snapIndex)
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(target, 17f, 55f, bearing)))
    }

    /** Compass bearing (0-360°) of route segment [index], from its point to the next. */
    fun bearingAtSegment(index: Int): Float {
        val points = plan.geometry
        val i = index.coerceIn(0, points.size - 2)
        val lat1 = Math.toRadians(points[i].first)
        val lat2 = Math.toRadians(points[i + 1].first)
        val dLon = Math.toRadians(points[i + 1].second - points[i].second)
        val angle = Math.toDegrees(atan2(sin(dLon) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)))
        return ((angle + 360.0) % 360.0).toFloat()
    }

    /**
     * The route's energy use (kWh from the start) at [km], interpolated between the points'
     * cumulative energy; without per-point energy, the request's consumption over [km].
     */
    fun interpolateAlongRoute(km: Double): Double {
        val energy = plan.energy
        if (energy.isEmpty() || energy.size != cumulativeKm.size) return km * request.consumption / 100.0
        val next = cumulativeKm.indexOfFirst { it >= km }
        if (next <= 0) return if (next == 0) energy[0] else energy.last()
        val span = cumulativeKm[next] - cumulativeKm[next - 1]
        val t = if (span > 0) (km - cumulativeKm[next - 1]) / span else 1.0
        return energy[next - 1] + (energy[next] - energy[next - 1]) * t
    }

    /**
     * The SoC now: the car's report while it charges; otherwise the car's last report (else the
     * route's SoC at the start or the last stop passed) less the energy the route has used since,
     * scaled by the learned consumption factor.
     */
    fun batteryPercent(): Double {
        val reported = soc
        if (reported != null && isCharging) return reported
        val anchorSoc = reported ?: baseSoc
        val anchorKm = if (reported != null) socKm else baseKm
        val used = (interpolateAlongRoute(progressKm) - interpolateAlongRoute(anchorKm)) * consumptionFactor
        return (anchorSoc - used / request.batteryKwh * 100.0).coerceIn(0.0, 100.0)
    }

    /** The first maneuver still ahead of the route km reached, or -1 when none is left. */
    fun nextManeuverIndex(): Int = maneuverKm.indexOfFirst { it > progressKm + 0.005 }

    /** The alert chip's label: red-light camera, else speed camera with its limit if known. */
    fun alertLabel(alert: RoadAlert): String =
        if (alert.kind == "red_light") getString(R.string.alert_redlight)
        else getString(R.string.alert_speedcam) + (alert.maxspeed?.let { " $it km/h" } ?: "")

    /** Says [text] unless voice is off; before the engine is ready the phrase waits in pendingSpeech. */
    fun speak(text: String, flush: Boolean) {
        if (!getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("nav_voice", true)) return
        val engine = tts
        if (engine == null || !ttsReady) {
            pendingSpeech = text
            return
        }
        // Other audio ducks while the phrase plays; SpeechProgressListener gives the focus back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val focus = focusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .build().also { focusRequest = it }
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).requestAudioFocus(focus)
        }
        engine.speak(text, if (flush) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, "nav-${System.nanoTime()}")
    }

    fun releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let { (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(it) }
        }
    }

    /**
     * The next maneuver with its distance and the one after it (unless a reroute or the arrival
     * shows instead), the km and time left, the SoC now and at arrival, the next stop and the
     * arrival time.
     */
    fun updateNavigationUi() {
        val maneuvers = plan.maneuvers
        val next = nextManeuverIndex()
        if (!arrived && !reroutePending && next >= 0) {
            val maneuver = maneuvers[next]
            maneuverDistance.text = GeoUtils.formatDistance((maneuverKm[next] - progressKm) * 1000)
            maneuverText.text = maneuver.text
            maneuverIcon.setImageResource(if (maneuver.type in 4..6) R.drawable.ic_nav_flag else R.drawable.ic_nav_arrow)
            maneuverIcon.rotation = turnAngle(maneuver.type)
            val then = maneuvers.getOrNull(next + 1)
            thenText.text = then?.let { getString(R.string.nav_then, it.text) }.orEmpty()
            thenText.isVisible = then != null
        }
        val totalKm = cumulativeKm.last()
        val leftKm = (totalKm - progressKm).coerceAtLeast(0.0)
        val chargeLeft = plan.stops.withIndex().filter { it.index !in reachedStops }.sumOf { it.value.chargeMinutes }
        val minutesLeft = ((if (totalKm > 0) plan.driveMinutes * leftKm / totalKm else 0.0) + chargeLeft).roundToInt()
        remainingText.text = getString(R.string.nav_remaining, String.format(Locale.GERMANY, "%.1f", leftKm), duration(minutesLeft))
        // With every stop passed the arrival SoC follows the estimate now; before that it is the plan's.
        val now = batteryPercent()
        val arrivalSoc = if (plan.stops.indices.all { it in reachedStops })
            now - (interpolateAlongRoute(totalKm) - interpolateAlongRoute(progressKm)) * consumptionFactor / request.batteryKwh * 100.0
        else plan.arrivalSoc.toDouble()
        socText.text = getString(R.string.nav_soc, now.roundToInt(), arrivalSoc.coerceAtLeast(0.0).roundToInt())
        val nextStop = plan.stops.indices.firstOrNull { it !in reachedStops }
        nextStopText.isVisible = nextStop != null
        if (nextStop != null) {
            val stop = plan.stops[nextStop]
            val stopKm = cumulativeKm[stop.index.coerceIn(0, cumulativeKm.size - 1)]
            nextStopText.text = getString(R.string.nav_next_stop, stop.name, GeoUtils.formatDistance((stopKm - progressKm).coerceAtLeast(0.0) * 1000))
        }
        etaText.text = getString(R.string.nav_eta, SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() + minutesLeft * 60_000L)))
    }

    /** The whole plan: totals, then each stop with its charge. */
    fun openPlan(request: RouteRequest, plan: RoutePlan) {
        val lines = mutableListOf(
            getString(R.string.route_total, String.format(Locale.GERMANY, "%.1f", plan.distanceKm), duration(plan.totalMinutes)),
            getString(R.string.route_details, duration(plan.driveMinutes), plan.stops.size, duration(plan.chargeMinutes), plan.arrivalSoc))
        plan.stops.forEachIndexed { i, stop ->
            lines.add("${i + 1}. ${stop.name} \u00b7 " + getString(R.string.route_stop_charge, stop.arrivalSoc, stop.departSoc, duration(stop.chargeMinutes)))
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(NavHolder.destinationName)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** Rotation of the straight-ahead arrow for a maneuver type: right turns clockwise. */
    private fun turnAngle(type: Int): Float = when (type) {
        9, 18, 20 -> 45f
        2, 10 -> 90f
        11 -> 135f
        12, 13 -> 180f
        14 -> -135f
        3, 15 -> -90f
        16, 19, 21 -> -45f
        23 -> 30f
        24 -> -30f
        else -> 0f
    }

    private fun duration(minutes: Int): String =
        if (minutes >= 60) getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)
        else getString(R.string.duration_minutes, minutes)

    private fun dp(value: Int): Int = UiHelper.dp(this, value)

    override fun onStart() {
        super.onStart()
        if (::mapView.isInitialized) mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (::mapView.isInitialized) mapView.onResume()
    }

    override fun onPause() {
        if (::mapView.isInitialized) mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        if (::mapView.isInitialized) mapView.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (::mapView.isInitialized) mapView.onLowMemory()
    }

    override fun onDestroy() {
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        tts?.shutdown()
        releaseAudioFocus()
        if (::mapView.isInitialized) mapView.onDestroy()
        super.onDestroy()
    }
}
