package app.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.charge.ChargeSummary
import app.charge.loadCarState
import app.maps.AppState
import app.station.Listener
import app.station.Station
import app.station.StationRepository
import com.google.android.material.button.MaterialButton
import gr.evveren.fortisi.R
import gr.evveren.fortisi.ui.StationDetailActivity
import kotlinx.coroutines.launch

/**
 * The dashboard tab (tag "dashboard"), built in code: the linked car, the shortcuts of
 * MainScreenAction, the stations nearest to the last location and the recently opened ones.
 */
class HomeFragment : Fragment(), Listener {
    /** The car state of the last fetch; null without a car code or before the first fetch. */
    var status: ChargeSummary? = null

    lateinit var content: LinearLayout

    fun getRepository(): StationRepository = AppState.repository()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        content = UiHelper.createVerticalLayout(ctx, 16, 8)
        content.addView(UiHelper.createSkeletonList(ctx, 3))
        return ScrollView(ctx).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch { updateLocation() }
        viewLifecycleOwner.lifecycleScope.launch { observeState() }
    }

    // Like the list tab, the dashboard redraws when the repository's data change (a refresh ends).
    override fun onStart() {
        super.onStart()
        getRepository().addListener(this)
    }

    override fun onStop() {
        getRepository().listeners.remove(this)
        super.onStop()
    }

    // Repository updates may come from a background thread.
    override fun onUpdated() {
        view?.post { refreshContent() }
    }

    // A tab shown again catches up with changes made while it was hidden, a car code saved or
    // removed included (CarCodeCheck, AlertActionListener).
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) viewLifecycleOwner.lifecycleScope.launch { fetchCarStatus(); refreshContent() }
    }

    fun openStation(station: Station) {
        startActivity(Intent(requireContext(), StationDetailActivity::class.java).putExtra("station_id", station.id))
    }

    // A failed fetch keeps the last state; a wrong code is reported when it is saved (CarCodeCheck).
    suspend fun fetchCarStatus() {
        status = runCatching { loadCarState(requireContext(), false) }.getOrElse { status }
    }

    fun refreshContent() {
        if (view == null) return
        val ctx = requireContext()
        val repo = getRepository()
        content.removeAllViews()

        // The car card opens the car code dialog; its texts are those of the settings car card.
        val code = ctx.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).getString("code", null)
        val car = status
        val carText = when {
            code.isNullOrBlank() -> getString(R.string.car_not_linked)
            car == null -> getString(R.string.car_linked_no_data)
            else -> listOfNotNull(
                getString(R.string.home_car_status, car.soc.toInt(), car.rangeKm?.let { "$it km" } ?: "—"),
                if (car.charging) getString(R.string.home_car_charging) else null,
            ).joinToString(" · ")
        }
        content.addView(UiHelper.createInfoCard(ctx, R.drawable.fluent_battery_charge_24_regular, getString(R.string.car_title), carText, MainScreenAction(this, 1)))

        content.addView(UiHelper.createActionRow(ctx, getString(R.string.home_shortcuts), null, null))
        content.addView(UiHelper.createInfoCard(ctx, R.drawable.ic_directions, getString(R.string.home_shortcut_route), null, MainScreenAction(this, 0)))
        content.addView(UiHelper.createInfoCard(ctx, R.drawable.ic_dc_bolt_24, getString(R.string.home_shortcut_nearby_dc), null, MainScreenAction(this, 2)))
        content.addView(UiHelper.createInfoCard(ctx, R.drawable.fluent_map_24_regular, getString(R.string.home_shortcut_map), null, MainScreenAction(this, 3)))
        content.addView(UiHelper.createInfoCard(ctx, R.drawable.fluent_star_24_regular, getString(R.string.home_shortcut_favorites), null, MainScreenAction(this, 5)))

        // The five nearest stations, those with a free point first.
        content.addView(UiHelper.createActionRow(ctx, getString(R.string.home_nearest), null, null))
        val stations = repo.snapshot?.stations?.filterIsInstance<Station>()
        if (stations == null) {
            content.addView(UiHelper.createSkeletonList(ctx, 3))
        } else if (repo.location == null) {
            content.addView(UiHelper.createTextView(ctx, getString(R.string.home_no_location), R.attr.fortisiTextBody, null))
        } else {
            val nearest = stations.sortedBy { repo.distanceTo(it) }.take(5)
                .sortedWith(ChainedComparator(StationComparator(0), this, 0))
            nearest.forEach { content.addView(UiHelper.createPlaceCard(ctx, it, OpenStationAction(this, it, 0))) }
            nearest.firstOrNull()?.let {
                content.addView(MaterialButton(ctx).apply {
                    text = getString(R.string.home_navigate_nearest)
                    setOnClickListener(HomeStationClickListener(this@HomeFragment, it, 0))
                })
            }
        }

        // Recently opened stations, newest first, as the detail screen stores them.
        val recentIds = ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getString("recent_stations", "").orEmpty()
        val recents = recentIds.split('\n').filter { it.isNotBlank() }.distinct().mapNotNull { repo.findStation(it) }
        if (recents.isNotEmpty()) {
            content.addView(UiHelper.createActionRow(ctx, getString(R.string.home_recent), getString(R.string.home_clear_recents), PrefsAction(2, ctx, this)))
            recents.forEach { content.addView(UiHelper.createPlaceCard(ctx, it, OpenStationAction(this, it, 1))) }
        }
    }
}
