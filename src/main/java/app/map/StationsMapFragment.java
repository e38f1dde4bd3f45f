/*
 * Shows charging stations on an osmdroid map and finds the user's position to mark it and centre
 * on it. Repository updates and map moves (debounced 180 ms through DelayedMapListener) lead to
 * onMapMoved, which deletes every overlay listed in stationMarkers and rebuilds them from the
 * current search results. Close in, stations get individual markers; farther out, they are grouped
 * into screen-space grid clusters. A charge-area circle is drawn around the stored location.
 * Locating runs in order: check permission, then startLocating, then onLocationUpdate or the
 * delayed task, then stopLocating, with the locating flag gating each step.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.evveren.fortisi.R;

import app.format.StationFormatter;
import app.format.TextFormatter;
import app.maps.AppState;
import app.station.Listener;
import app.station.SortOrder;
import app.station.Snapshot;
import app.station.Station;
import app.station.StationRepository;
import app.ui.ActionListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Registers itself as a repository Listener between onStart and onStop, so repository changes only
 * trigger redraws while the fragment is started.
 */
public final class StationsMapFragment extends Fragment implements Listener {
    public MapView mapView;
    public TextView statusText;
    public ProgressBar progressBar;
    public FloatingActionButton locateButton;
    public TextView hintView;
    public MarkerIconFactory markerIcons;
    public PlaceSheet placeSheet;
    public Marker locationMarker;
    public Polygon chargeAreaPolygon;
    public Station selectedStation;
    /**
     * Every station and cluster marker added in the current pass; onMapMoved removes exactly these
     * from the overlays before drawing new ones, so a marker not added here would never be
     * cleared.
     */
    public final ArrayList stationMarkers = new ArrayList();
    /**
     * String-keyed Drawable cache, used here for the location dot; showLocation stops adding
     * entries once it holds 300.
     */
    public final HashMap iconCache = new HashMap();
    /**
     * Reused as the output argument of Projection.toPixels so clustering does not allocate a Point
     * per station; only valid until the next toPixels call.
     */
    public final Point scratchPoint = new Point();
    /**
     * True only between a successful startLocating setup and the first accepted fix, a failure, or
     * onDestroyView; onLocationUpdate ignores fixes while it is false.
     */
    public boolean locating;
    
    /**
     * Delayed task posted 18 s after location updates are requested; each path that ends locating
     * removes it from the view's queue.
     */
    public MapUpdateTask locateTimeout;
    
    /**
     * Asks for fine location only; the grant or denial is handled by the ActionListener passed
     * here.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActionListener(3, this)
    );
    
    /**
     * Cleared at the start of each locate attempt.
     */
    public Location lastLocation;
    
    /**
     * Holds the cached last-known fix chosen by startLocating, if one passed its freshness and
     * accuracy checks; reset to null first.
     */
    public Location lastFix;
    
    /**
     * Wall-clock millis when the current locate attempt began.
     */
    public long locateStartTime;
    
    /**
     * The same instance is passed to requestLocationUpdates and removeUpdates, so a later
     * stopLocating unregisters every provider that was registered.
     */
    public final LocationUpdateListener locationCallback = new LocationUpdateListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stations_map, container, false);
    }

    /**
     * Builds one station marker and records it in stationMarkers so the next onMapMoved pass
     * removes it; the map field must be set or this throws IllegalStateException.
     */
    public final void addStationMarker(MapView map, final Station station) {
        final MapView map2 = this.mapView;
        if (map2 == null) {
            throw new IllegalStateException("map");
        }
        // Stale repository data changes the status colour and the snippet text, so both are
        // computed with the same flag.
        boolean stale = AppState.repository().isStale();
        int statusColor = StationFormatter.statusColor(requireContext(), station, stale);
        Marker marker = new Marker(map2);
        marker.setPosition(new GeoPoint(station.lat, station.lon));
        marker.setAnchor(0.5f, 0.5f);

        // DC = true, AC = false, neither = null
        Boolean isDc = station.dc ? Boolean.TRUE : station.ac ? Boolean.FALSE : null;
        String powerLabel = null;
        // Power text only from zoom 13 up. A missing, zero, negative or NaN value (the !(x > 0)
        // test rejects NaN) leaves the label null. From 10 kW up the value is truncated to an
        // integer (22.7 shows "22 kW"); below that it keeps one decimal with a US dot ("7.4 kW").
        if (map2.getZoomLevelDouble() >= 13.0) {
            Number nPowerMaxKw = station.powerMaxKw;
            if (nPowerMaxKw != null) {
                double dKw = nPowerMaxKw.doubleValue();
                if (!(dKw > 0.0)) {
                    nPowerMaxKw = null;
                }
                if (nPowerMaxKw != null) {
                    double dKw2 = nPowerMaxKw.doubleValue();
                    powerLabel = (dKw2 >= 10.0)
                            ? TextFormatter.concat((int) dKw2, " kW")
                            : String.format(Locale.US, "%.1f kW", new Object[]{Double.valueOf(dKw2)});
                }
            }
        }

        Resources resources = getResources();
        MarkerIconFactory markerIconFactory = this.markerIcons;
        Bitmap bitmap = markerIconFactory.createLabelMarker(statusColor, isDc, powerLabel);
        marker.setIcon(new BitmapDrawable(resources, bitmap));
        MarkerIconFactory markerIconFactory2 = this.markerIcons;
        // Bitmap width converted to dp so the anchor is a fraction of width. For example, a 120 px
        // icon at density 2 is 60 dp, giving an x anchor of 10/60 ≈ 0.167. That puts the point 10
        // dp from the left edge on the station, and it replaces the centred anchor set earlier.
        float width = markerIconFactory2.createLabelMarker(statusColor, isDc, powerLabel).getWidth()
                / getResources().getDisplayMetrics().density;
        marker.setAnchor(10.0f / width, 0.5f);
        marker.setTitle(station.name);
        marker.setSnippet(StationFormatter.snippet(requireContext(), station, stale));
        // The Station is attached to the marker so the click handler can get back to the data.
        marker.setRelatedObject(station);
        marker.setOnMarkerClickListener(new MarkerClickHandler(this, map2));
        this.stationMarkers.add(marker);
        map.getOverlays().add(marker);
    }

    /**
     * Redraw runs as a posted task on the view's queue instead of inline; if the view is already
     * gone, nothing is queued.
     */
    public final void scheduleRefresh() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new MapUpdateTask(this, 0));
    }

    /**
     * True once the view and its MapView exist (the toolbar's locate item checks it).
     */
    public final boolean isReady() {
        return getView() != null && this.mapView != null;
    }

    /**
     * Groups digits by el-GR locale rules (12345 becomes "12.345"); a new NumberFormat is created
     * on every call.
     */
    public static String formatNumber(int value) {
        Locale locale = new Locale("el", "GR");
        NumberFormat formatted = NumberFormat.getIntegerInstance(locale);
        String format = formatted.format(Integer.valueOf(value));
        return format;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        MapView map = (MapView) view.findViewById(R.id.map);
        // Zoom is limited to 5–19 and the built-in zoom buttons are hidden, so only pinch and the
        // app's own controls change zoom.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        map.setTilesScaledToDpi(true);
        map.setMinZoomLevel(5.0);
        map.setMaxZoomLevel(19.0);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        map.getController().setZoom(6.4);
        map.getController().setCenter(new GeoPoint(39.0, 22.2));

        // mapView has to be assigned before applyMapTheme and the listener below, because both
        // return early or skip when it is null.
        this.mapView = map;
        this.statusText = (TextView) view.findViewById(R.id.map_status);
        this.progressBar = (ProgressBar) view.findViewById(R.id.map_progress);
        this.markerIcons = new MarkerIconFactory(requireContext());

        PlaceSheet sheet = new PlaceSheet(this, view, new ClearSelectionAction(1, this));
        this.placeSheet = sheet;
        this.applyMapTheme();

        // Locate FAB wiring
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_locate);
        fab.setOnClickListener(new MapClickListener(this, 0));
        this.locateButton = fab;

        TextView hintText = (TextView) view.findViewById(R.id.map_hint);
        MapClickListener listener = new MapClickListener(this, 1);
        hintText.setOnClickListener(listener);
        this.hintView = hintText;
        // The button and hint show the current permission state from the first frame.
        updateLocateButton();
        MapView mapView = this.mapView;
        if (mapView != null) {
            MapMoveListener mapMoveListener = new MapMoveListener(this);
            // DelayedMapListener forwards scroll and zoom events only after 180 ms of quiet, so a
            // fling causes one rebuild instead of one per frame.
            mapView.addMapListener(new DelayedMapListener(mapMoveListener, 180L));
        }
        // Initial task posted so it runs after the view is laid out and the map has a real size
        // and bounding box.
        view.post(new MapUpdateTask(this, 1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppState.repository().addListener(this);
    }

    @Override
    public final void onStop() {
        // Detaches directly from the repository's listener collection, the mirror of addListener
        // in onStart.
        AppState.repository().listeners.remove(this);
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MapView mapView = this.mapView;
        if (mapView != null) {
            // osmdroid needs its onResume/onPause forwarded from the host lifecycle.
            mapView.onResume();
        }
        // Night mode or the offline preference may have changed while paused, so theme and data
        // connection are applied again.
        applyMapTheme();
        MapView mapView2 = this.mapView;
        if (mapView2 != null) {
            mapView2.invalidate();
        }
        // Permission may have been changed in system settings while away, so the locate button is
        // re-evaluated.
        updateLocateButton();
    }

    @Override
    public final void onPause() {
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onUpdated() {
        scheduleRefresh();
    }

    /**
     * Hidden fragments (show/hide transactions) get no onPause, so the map is paused and resumed
     * here as well.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (hidden) {
            MapView mapView = this.mapView;
            if (mapView != null) {
                mapView.onPause();
                return;
            }
            return;
        }
        MapView mapView2 = this.mapView;
        if (mapView2 != null) {
            mapView2.onResume();
        }
    }

    @Override
    public final void onDestroyView() {
        // Ends any locate attempt before the views go away: clears the flag, removes the pending
        // delayed task and unregisters location updates.
        this.locating = false;
        MapUpdateTask timeout = this.locateTimeout;
        if (timeout != null) {
            View view = getView();
            if (view != null) {
                view.removeCallbacks(timeout);
            }
        }
        stopLocating();
        MapView mapView = this.mapView;
        if (mapView != null) {
            mapView.onDetach();
        }
        // Drops every view-bound reference and clears the marker list and icon cache so nothing
        // points at the destroyed MapView; a new view rebuilds all of them.
        this.mapView = null;
        this.placeSheet = null;
        this.stationMarkers.clear();
        this.iconCache.clear();
        this.selectedStation = null;
        this.locationMarker = null;
        super.onDestroyView();
    }

    /**
     * Reads night mode from the current configuration and inverts tile colours when it is on,
     * clearing the filter otherwise. The "map_offline" preference in "fortisi" turns off tile
     * downloads, so only locally available tiles are drawn.
     */
    public final void applyMapTheme() {
        final MapView map = this.mapView;
        if (map == null) {
            return;
        }
        int nightModeMask = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        final boolean isDark = nightModeMask == Configuration.UI_MODE_NIGHT_YES;
        map.getOverlayManager().getTilesOverlay().setColorFilter(isDark ? TilesOverlay.INVERT_COLORS : null);
        SharedPreferences prefs = requireContext().getSharedPreferences("fortisi", Context.MODE_PRIVATE);
        boolean useOffline = prefs.getBoolean("map_offline", false);
        map.setUseDataConnection(!useOffline);
    }

    /**
     * Static rebuild of all station overlays for the current viewport. It returns without effect
     * if the fragment is detached or the map is gone.
     */
    public static final void onMapMoved(StationsMapFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        MapView map = fragment.mapView;
        if (map == null) {
            return;
        }

        List<Station> stations = StationRepository.searchStations(AppState.repository(), null, false, SortOrder.NAME, 3);

        // Old markers are removed first, so each pass starts with only the location marker and
        // charge circle on the map.
        for (Overlay overlay : (ArrayList<Overlay>) fragment.stationMarkers) {
            map.getOverlays().remove(overlay);
        }
        fragment.stationMarkers.clear();

        // With no results the status shows "0 of total", where total is 0 if no snapshot is
        // loaded. The previous charge circle stays unchanged on this path.
        if (stations.isEmpty()) {
            Snapshot emptySnapshot = AppState.repository().snapshot;
            int knownTotal = emptySnapshot != null ? emptySnapshot.stationCount : 0;
            TextView status = fragment.statusText;
            if (status != null) {
                status.setVisibility(View.VISIBLE);
            }
            if (status != null) {
                status.setText(fragment.getResources().getQuantityString(R.plurals.stations_found_of_total, 0, "0", formatNumber(knownTotal)));
            }
            map.invalidate();
        } else {
            // Stations are filtered to the visible bounds; the fixed box is used only if the map
            // reports none.
            BoundingBox bounding = map.getBoundingBox();
            if (bounding == null) {
                bounding = new BoundingBox(41.9, 29.8, 34.5, 19.0);
            }

            ArrayList visible = new ArrayList(256);
            for (Station s : stations) {
                if (bounding.contains(s.lat, s.lon)) {
                    visible.add(s);
                }
            }

            int totalStations;
            StationRepository repo = AppState.repository();
            Snapshot snapshot = repo.snapshot;
            if (snapshot != null) {
                totalStations = snapshot.stationCount;
            } else {
                totalStations = stations.size();
            }

            int shownStations = stations.size();
            TextView status = fragment.statusText;
            if (status != null) {
                status.setVisibility(View.VISIBLE);
            }
            if (status != null) {
                // The "near you" wording is used only when nothing is narrowed: every known
                // station is returned, filters are at defaults and the search is blank. Any filter
                // or query switches to "found of total".
                boolean allResults = shownStations >= totalStations
                        && AppState.repository().loadFilters().isDefault()
                        && StringsKt.isBlank(AppState.repository().searchQuery);
                String text;
                if (allResults) {
                    text = fragment.getResources().getQuantityString(R.plurals.stations_near_you, totalStations, formatNumber(totalStations));
                } else {
                    text = fragment.getResources().getQuantityString(R.plurals.stations_found_of_total, shownStations, formatNumber(shownStations), formatNumber(totalStations));
                }
                status.setText(text);
            }

            double zoom = map.getZoomLevelDouble();
            // From zoom 15 up, every visible station gets its own marker, capped at the first 700.
            if (zoom >= 15.0) {
                for (Station s : (List<Station>) CollectionsKt.take(visible, 700)) {
                    fragment.addStationMarker(map, s);
                }
            } else {
                int baseCellDp;
                // Coarser zoom uses larger cells. For example, zoom 10 picks 58 dp, which at
                // density 2 is 116 px; the size never drops below 32 px.
                if (zoom <= 7.0) {
                    baseCellDp = 74;
                } else if (zoom <= 9.0) {
                    baseCellDp = 66;
                } else if (zoom <= 11.0) {
                    baseCellDp = 58;
                } else {
                    baseCellDp = 50;
                }
                int cellSize = (int) (baseCellDp * fragment.getResources().getDisplayMetrics().density);
                int cellPixels;
                if (cellSize < 32) {
                    cellPixels = 32;
                } else {
                    cellPixels = cellSize;
                }

                // Group the visible stations into screen-space grid cells
                LinkedHashMap grid = new LinkedHashMap();
                Projection projection = map.getProjection();
                for (Object obj : visible) {
                    Station s = (Station) obj;
                    Point pixel = projection.toPixels(new GeoPoint(s.lat, s.lon), fragment.scratchPoint);
                    // Column and row are packed into one long key, with the column multiplied by
                    // 1000003 so rows cannot collide with neighbouring columns. Pixel (250, 130)
                    // with 116 px cells is column 2, row 1, giving key 2 × 1000003 + 1 = 2000007.
                    // LinkedHashMap keeps cells in first-seen order.
                    long key = ((long) (pixel.x / cellPixels)) * 1000003L + (pixel.y / cellPixels);
                    Object cell = grid.get(key);
                    if (cell == null) {
                        cell = new ArrayList(1);
                        grid.put(key, cell);
                    }
                    ((List) cell).add(s);
                }

                Set entrySet = grid.entrySet();
                // Cells are ordered by the StationComparator and only the first 700 are drawn,
                // capping overlays much like the zoomed-in branch.
                List entries = CollectionsKt.take(CollectionsKt.sortedWith(entrySet, new StationComparator(2)), 700);

                for (Object entry : entries) {
                    Object valueObj = ((Map.Entry) entry).getValue();
                    List cell = (List) valueObj;

                    // A cell with one station shows the normal station marker; larger cells
                    // collapse into one count marker at the plain average of their latitudes and
                    // longitudes.
                    if (cell.size() == 1) {
                        fragment.addStationMarker(map, (Station) cell.get(0));
                    } else {
                        double sumLat = 0.0;
                        double sumLon = 0.0;
                        for (Object obj : cell) {
                            Station s = (Station) obj;
                            sumLat += s.lat;
                            sumLon += s.lon;
                        }
                        double avgLat = sumLat / cell.size();
                        double avgLon = sumLon / cell.size();

                        Marker clusterMarker = new Marker(map);
                        clusterMarker.setPosition(new GeoPoint(avgLat, avgLon));
                        clusterMarker.setAnchor(0.5f, 0.5f);

                        Resources resources = fragment.getResources();
                        MarkerIconFactory markerIconFactory = fragment.markerIcons;
                        Bitmap bitmap = markerIconFactory.createCountMarker(fragment.requireContext().getColor(R.color.blue), cell.size());
                        clusterMarker.setIcon(new BitmapDrawable(resources, bitmap));

                        String stationsText = fragment.getResources().getQuantityString(R.plurals.stations_count, cell.size(), cell.size());
                        clusterMarker.setTitle(stationsText);
                        // The cluster carries its centre and size so its click listener can act on
                        // the group.
                        clusterMarker.setRelatedObject(new ClusterPoint(avgLat, avgLon, cell.size()));
                        clusterMarker.setOnMarkerClickListener(new ActionListener(4, map));

                        fragment.stationMarkers.add(clusterMarker);
                        map.getOverlays().add(clusterMarker);
                    }
                }
            }

            // Remove old charge-area overlay
            Polygon existingArea = fragment.chargeAreaPolygon;
            if (existingArea != null) {
                map.getOverlays().remove(existingArea);
            }
            fragment.chargeAreaPolygon = null;

            Pair coord = AppState.repository().location;
            if (coord != null) {
                int radiusKm = AppState.repository().loadFilters().maxDistanceKm;
                if (radiusKm > 0) {
                    // Circle of radiusKm around the stored location, 96 points on the sphere
                    ArrayList<GeoPoint> circlePoints = new ArrayList<>(97);
                    // 96 steps × 3.75° cover the full 360° of bearings.
                    final double bearingStepDeg = 3.75;
                    int bearingDeg = 0;
                    while (bearingDeg < 96) {
                        double bearingRad = Math.toRadians(bearingDeg * bearingStepDeg);
                        // Angular distance is radius divided by mean Earth radius in km; 10 km
                        // gives about 0.00157 rad.
                        double distRad = radiusKm / 6371.0088;
                        double lat1 = Math.toRadians(((Number) coord.getFirst()).doubleValue());
                        double lon1 = Math.toRadians(((Number) coord.getSecond()).doubleValue());

                        // Spherical destination-point formula: latitude from the start latitude,
                        // angular distance and bearing, then longitude from atan2. The circle
                        // stays round on the ground, not just on screen.
                        double sinLat2 = Math.sin(lat1) * Math.cos(distRad)
                                + Math.cos(lat1) * Math.sin(distRad) * Math.cos(bearingRad);
                        double lat2 = Math.asin(sinLat2);

                        double lon2 = lon1 + Math.atan2(
                                Math.sin(bearingRad) * Math.sin(distRad) * Math.cos(lat1),
                                Math.cos(distRad) - Math.sin(lat1) * Math.sin(lat2)
                        );

                        double latDeg = Math.toDegrees(lat2);
                        double lonDeg = Math.toDegrees(lon2);
                        circlePoints.add(new GeoPoint(latDeg, lonDeg));
                        bearingDeg++;
                    }

                    Polygon circle = new Polygon(map);
                    circle.setPoints(circlePoints);
                    circle.setFillColor(0x1A0B7D5B);
                    circle.setStrokeColor(0x990B7D5B);
                    circle.setStrokeWidth(2.0f);
                    String areaTitle = fragment.getString(R.string.map_charge_area, radiusKm);
                    circle.setTitle(areaTitle);

                    fragment.chargeAreaPolygon = circle;
                    map.getOverlays().add(circle);
                }
            }

            map.invalidate();
        }
    }

    /**
     * A fix is rejected if latitude or longitude is NaN or out of range, if it is exactly (0, 0),
     * or if accuracy is negative or above 800 m. Accuracy 0 passes, so 900 m fails but 0 m is
     * accepted.
     */
    public static boolean isValidFix(Location loc) {
        double lat = loc.getLatitude();
        double lng = loc.getLongitude();
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        if (lat < -90.0 || lat > 90.0) {
            return false;
        }
        if (lng < -180.0 || lng > 180.0) {
            return false;
        }
        if (lat == 0.0 && lng == 0.0) {
            return false;
        }
        float acc = loc.getAccuracy();
        return !(acc < 0.0f) && !(acc > 800.0f);
    }

    /**
     * Converts dp to px with the display density; 2.1 dp at density 3 is 6.3 px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Stores the fix as "lat,lon" in preferences and in the repository, then replaces the single
     * location marker. When center is true it also zooms and pans to the point and reports the
     * accuracy.
     */
    public final void showLocation(Location loc, boolean center) {
        Context ctx = requireContext();
        String coords = loc.getLatitude() + "," + loc.getLongitude();
        ctx.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putString("last_location", coords).apply();

        if (!isAdded()) {
            return;
        }

        StationRepository repo = AppState.repository();
        // The repository location is what the charge circle and distance filter use on the next
        // onMapMoved pass.
        repo.setLocation(loc.getLatitude(), loc.getLongitude());

        MapView map = this.mapView;
        if (map == null) {
            return;
        }

        GeoPoint point = new GeoPoint(loc.getLatitude(), loc.getLongitude());

        // Only one location marker exists at a time; the old one is removed before the new one is
        // added.
        Marker oldMarker = this.locationMarker;
        if (oldMarker != null) {
            map.getOverlays().remove(oldMarker);
        }

        Marker m = new Marker(map);
        m.setPosition(point);
        m.setAnchor(0.5f, 0.5f);

        int locationColor = requireContext().getColor(R.color.map_location);
        // Key built from colour plus fixed parts, for example "-16776961_-1_0", so a colour change
        // after a theme switch gets a new cached icon.
        String cacheKey = locationColor + "_-1_" + 0;
        Drawable cached = (Drawable) this.iconCache.get(cacheKey);
        if (cached == null) {
            // 20 dp square icon drawn as layers: a translucent disc shifted 0.9 dp down as a
            // shadow, a white disc, then a smaller disc in the location colour, leaving a 2.1 dp
            // white ring.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            float cx = size / 2.0f;
            float cy = cx;
            float radius = cx - dp(0.6f);

            Boolean rect = null;
            if (Boolean.TRUE.equals(rect)) {
                float inset = dp(0.8f);
                float corner = dp(6.0f);
                float far = size - inset;
                paint.setColor(0x33000000);
                canvas.drawRoundRect(inset, inset + dp(0.9f), far, far + dp(0.9f), corner, corner, paint);

                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(inset, inset, far, far, corner, corner, paint);

                paint.setColor(locationColor);
                float ring = dp(2.6f);
                float innerCorner = corner - ring;
                canvas.drawRoundRect(inset + ring, inset + ring, far - ring, far - ring, innerCorner, innerCorner, paint);
            } else {
                paint.setColor(0x33000000);
                canvas.drawCircle(cx, cx + dp(0.9f), radius, paint);

                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(locationColor);
                canvas.drawCircle(cx, cy, radius - dp(2.1f), paint);
            }

            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            // Once 300 entries are cached the icon is still used but not stored, so the cache
            // cannot grow without bound.
            if (this.iconCache.size() < 300) {
                this.iconCache.put(cacheKey, drawable);
            }
            cached = drawable;
        }
        m.setIcon(cached);

        m.setTitle(getString(R.string.map_location));
        this.locationMarker = m;
        map.getOverlays().add(m);
        map.invalidate();

        if (center) {
            // Zooms in to 15 only when farther out than 12; a closer zoom is kept and only panned.
            if (map.getZoomLevelDouble() < 12.0) {
                map.getController().setZoom(15.0);
            }
            map.getController().animateTo(point);
            updateLocateButton();
            float accM = loc.getAccuracy();
            int meters = 0;
            // The range check fails for NaN and infinity, so only a finite positive accuracy is
            // rounded (12.6 becomes 13); anything else reports 0 m.
            if (Math.abs(accM) <= Float.MAX_VALUE && accM > 0.0f) {
                meters = Math.round(accM);
            }
            Toast.makeText(requireContext(), getString(R.string.map_location_enabled_meters, meters), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fine or coarse permission counts as granted. That choice sets the button icon, its tint, its
     * description, and whether the hint text is shown (only while not granted).
     */
    public final void updateLocateButton() {
        if (!isAdded()) {
            return;
        }
        FloatingActionButton fab = this.locateButton;
        if (fab == null) {
            return;
        }
        Context ctx = getContext();
        boolean granted = false;
        if (ctx != null) {
            granted = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }

        int iconRes = granted ? R.drawable.ic_my_location_24 : R.drawable.ic_location_disabled_24;
        fab.setImageResource(iconRes);

        int tintColor = requireContext().getColor(granted ? R.color.primary : R.color.place_muted);
        fab.setImageTintList(ColorStateList.valueOf(tintColor));

        int descRes = granted ? R.string.map_location : R.string.map_locate;
        fab.setContentDescription(getString(descRes));

        TextView hint = this.hintView;
        if (hint != null) {
            hint.setVisibility(granted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Without either location permission it explains with a toast and requests fine location;
     * otherwise it starts locating straight away.
     */
    public final void checkPermissionAndLocate() {
        Context ctx = requireContext();
        int fine = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION");
        int coarse = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION");

        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ctx, R.string.permission_location, Toast.LENGTH_LONG).show();
            this.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
        } else {
            startLocating();
        }
    }

    /**
     * Accepts only the first fix while locating is true. It clears the flag, removes the pending
     * delayed task and unregisters updates before showing the fix centred, so later callbacks are
     * dropped.
     */
    public final void onLocationUpdate(Location location) {
        if (!isAdded() || !this.locating) {
            return;
        }

        this.locating = false;
        MapUpdateTask timeout = this.locateTimeout;
        if (timeout != null) {
            View view = getView();
            if (view != null) {
                view.removeCallbacks(timeout);
            }
        }
        this.locateTimeout = null;
        stopLocating();
        showLocation(location, true);
    }

    public final void startLocating() {
        if (!isAdded()) {
            return;
        }

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        LocationManager lm;
        Object systemService = ctx.getSystemService("location");
        if (systemService instanceof LocationManager) {
            lm = (LocationManager) systemService;
        } else {
            lm = null;
        }
        if (lm == null) {
            Toast.makeText(ctx, R.string.map_location_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The attempt state is reset before any early return below, which clears locating itself.
        this.locating = true;
        this.lastLocation = null;
        this.lastFix = null;
        this.locateStartTime = System.currentTimeMillis();

        // Any earlier pending task and listener registration are cleared so repeated taps never
        // stack callbacks.
        MapUpdateTask timeout = this.locateTimeout;
        if (timeout != null) {
            View view = getView();
            if (view != null) {
                view.removeCallbacks(timeout);
            }
        }
        stopLocating();

        Toast.makeText(ctx, R.string.map_locating, Toast.LENGTH_SHORT).show();

        int fine = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION");
        boolean hasFine = fine == PackageManager.PERMISSION_GRANTED;

        Location bestFix = null;
        long nowMs = System.currentTimeMillis();
        // Looks for a cached fix to show immediately, without centring. GPS is used only with fine
        // permission. A candidate must pass isValidFix, be at most 60 s old and be within 250 m;
        // the newest wins, so a network fix 10 s old beats a GPS fix 30 s old.
        for (String provider : (List<String>) CollectionsKt.listOf(new String[]{"gps", "network"})) {
            if ("gps".equals(provider) && !hasFine) {
                continue;
            }
            Location candidate;
            try {
                candidate = lm.getLastKnownLocation(provider);
            } catch (Exception e) {
                candidate = null;
            }
            if (candidate == null) {
                continue;
            }
            if (!isValidFix(candidate)) {
                continue;
            }
            long t = candidate.getTime();
            // A time of 0 or less is treated as unknown and rejected.
            if (t <= 0L || nowMs - t > 60000L) {
                continue;
            }
            if (candidate.getAccuracy() > 250.0f) {
                continue;
            }
            if (bestFix == null || t > bestFix.getTime()) {
                bestFix = candidate;
            }
        }
        if (bestFix != null) {
            this.lastFix = bestFix;
            showLocation(bestFix, false);
        }

        ArrayList<String> list = new ArrayList(2);

        // Only providers that are enabled (and, for GPS, permitted) are registered; a provider
        // whose check throws is skipped.
        for (String provider : (List<String>) CollectionsKt.listOf(new String[]{"gps", "network"})) {
            if ("gps".equals(provider) && !hasFine) {
                continue;
            }
            try {
                if (lm.isProviderEnabled(provider)) {
                    list.add(provider);
                }
            } catch (Exception ignored) {}
        }

        // No usable provider ends the attempt at once with a message, and the button state is
        // refreshed.
        if (list.isEmpty()) {
            this.locating = false;
            Toast.makeText(ctx, R.string.map_location_unavailable, Toast.LENGTH_LONG).show();
            updateLocateButton();
            return;
        }

        try {
            for (String provider : list) {
                // Updates come every 1000 ms or 1 m on the main looper, so onLocationUpdate runs
                // on the UI thread. A failure on any provider ends the whole attempt, with a
                // separate message for a permission failure.
                lm.requestLocationUpdates(provider, 1000L, 1.0f, this.locationCallback, Looper.getMainLooper());
            }
        } catch (SecurityException se) {
            this.locating = false;
            Toast.makeText(ctx, R.string.permission_location_denied, Toast.LENGTH_LONG).show();
            updateLocateButton();
            return;
        } catch (Exception ex) {
            this.locating = false;
            Toast.makeText(ctx, R.string.map_location_error, Toast.LENGTH_LONG).show();
            updateLocateButton();
            return;
        }

        // The delayed task is posted only after registration succeeds, 18 s out; if the view is
        // gone it is stored but never posted.
        this.locateTimeout = new MapUpdateTask(this, 2);
        View view2 = getView();
        if (view2 != null) {
            view2.postDelayed(this.locateTimeout, 18000L);
        }
    }

    /**
     * Unregisters locationCallback from the LocationManager. It returns quietly when detached or
     * when the service is missing, and swallows errors from removeUpdates.
     */
    public final void stopLocating() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        Object systemService = ctx.getSystemService("location");
        LocationManager lm;
        if (systemService instanceof LocationManager) {
            lm = (LocationManager) systemService;
        } else {
            lm = null;
        }
        if (lm == null) {
            return;
        }
        try {
            lm.removeUpdates(this.locationCallback);
        } catch (Exception ignored) {}
    }
}
