/*
 * Holds the charging-station snapshot in memory and answers queries over it, with favorites,
 * filters and sort order stored in a private SharedPreferences file. Loading and refreshing run on
 * the IO dispatcher through SnapshotLoader and SnapshotFetcher. buildSearchText precomputes each
 * station's normalized search text, and searchStations later matches query words against it.
 * searchStations combines the current snapshot, saved filters, favorites, device location and map
 * viewport in one pass, then sorts with a comparator picked by SortOrder. Changes that affect
 * results (location, favorites, filters) call notifyListeners so registered listeners can query
 * again.
 */
package app.station;

import app.car.snapshot.ThenByNameComparator;
import app.charge.OpeningHoursParser;
import app.charge.GeoUtils;
import app.charge.DistanceComparator;
import app.charge.StationComparator;
import app.charge.TextNormalizer;
import app.core.RepositoryCompanion;
import app.map.ChainedComparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationRepository {
    private static final String TAG = "StationRepository";

    /**
     * Shared instance slot; volatile so a write from one thread is seen by other threads reading
     * it.
     */
    public static volatile StationRepository instance;
    public static final RepositoryCompanion Companion = new RepositoryCompanion();

    public final Context appContext;
    public final SharedPreferences prefs;
    public final File snapshotFile;
    public final Object lock = new Object();
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Copy-on-write list, so notifyListeners iterates a fixed copy even while listeners are added
     * from another thread.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Readers copy this volatile reference into a local once, so a single call works on one
     * snapshot even if the field changes during it.
     */
    public volatile Snapshot snapshot;
    public volatile String lastError;
    /**
     * Used by searchStations when mask bit 1 is set; an empty query applies no text filter.
     */
    public volatile String searchQuery = "";
    /**
     * Device position as (latitude, longitude) Doubles, null until setLocation is called; used for
     * the distance filter and for sorting.
     */
    public volatile Pair<Double, Double> location;
    /**
     * Visible map bounds; when non-null, searchStations drops every station outside them.
     */
    public volatile ViewportBounds viewport;
    public volatile long lastRefresh;

    /** The one repository of the process (Companion.getInstance). */
    public static StationRepository getInstance(Context ctx) {
        return Companion.getInstance(ctx);
    }

    public StationRepository(Context ctx) {
        // Keeps only the application context, since the repository may live longer than the
        // caller's context.
        appContext = ctx.getApplicationContext();
        prefs = appContext.getSharedPreferences("fortisi", Context.MODE_PRIVATE);
        snapshotFile = new File(appContext.getFilesDir(), "fortisi-snapshot.json.gz");
        // Restores the last refresh time, or 0 when it was never stored.
        lastRefresh = prefs.getLong("last_refresh", 0);
    }

    // --- Data loading ---

    public final Object ensureLoaded(Continuation<? super Snapshot> completion) {
        // Suspends the caller while SnapshotLoader runs on the IO dispatcher and returns whatever
        // that block produces.
        return BuildersKt.withContext(Dispatchers.getIO(), new SnapshotLoader(this, null), completion);
    }

    /**
     * Copies the bundled asset byte for byte into snapshotFile, creating its parent directories
     * first; an IOException from opening or copying propagates to the caller.
     */
    public static final void copyAssetSnapshot(StationRepository repository) throws IOException {
        File destFile = repository.snapshotFile;
        File parent = destFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream input = repository.appContext.getAssets().open("fortisi-snapshot.bin");
        Throwable inputError = null;
        try {
            // Each stream goes to closeFinally in a finally block together with any
            // exception in flight, output before input, on both the success and failure paths.
            FileOutputStream output = new FileOutputStream(destFile);
            Throwable outputError = null;
            try {
                Intrinsics.checkNotNull(input);
                ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } catch (Throwable t) {
                outputError = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(output, outputError);
            }
        } catch (Throwable t) {
            inputError = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(input, inputError);
        }
    }

    /**
     * Fills Station.searchText for every station with name, address, city, region, operator, suboperator
     * and owner joined by spaces, null fields giving empty text. The result is normalized with the
     * same normalizeText that searchStations applies to the query.
     */
    public static void buildSearchText(Snapshot snap) {
        for (Station s : snap.stations) {
            String base = new StringBuilder().append(s.name).append(' ')
                    .append(s.address == null ? "" : s.address).append(' ')
                    .append(s.city == null ? "" : s.city).append(' ')
                    .append(s.region == null ? "" : s.region).append(' ')
                    .append(s.operator == null ? "" : s.operator).append(' ')
                    .append(s.suboperator == null ? "" : s.suboperator).append(' ')
                    .append(s.owner == null ? "" : s.owner).toString();
            // Alias text keyed by the normalized city is appended when present, so a query for the
            // alias also matches stations in that city.
            String extra = CityAliases.aliases.get(TextNormalizer.normalizeText(s.city));
            if (extra != null) {
                base = base + " " + extra;
            }
            s.searchText = TextNormalizer.normalizeText(base);
        }
    }

    // --- Queries ---

    public final Station findStation(String id) {
        // Linear scan that returns the first station whose id equals the argument, or null when no
        // snapshot is loaded or no id matches.
        Snapshot snap = snapshot;
        if (snap != null) {
            List<Station> stations = snap.stations;
            if (stations != null) {
                for (Station s : stations) {
                    if (Intrinsics.areEqual(s.id, id)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    public final boolean isStale() {
        // Stale means older than 45 * 60 = 2700 seconds; an unknown or unparseable timestamp gives
        // Long.MAX_VALUE and so always counts as stale.
        return getSnapshotAgeSeconds() > 45 * 60;
    }

    /**
     * Seconds from generatedAt to now, truncated toward zero: a timestamp 10 minutes old gives
     * 600, and a future one gives a negative age.
     */
    public final long getSnapshotAgeSeconds() {
        Snapshot snap = snapshot;
        String generatedAt = snap != null ? snap.generatedAt : null;
        Instant instant;
        if (generatedAt != null && !StringsKt.isBlank(generatedAt)) {
            try {
                instant = Instant.parse(generatedAt);
            } catch (Exception e) {
                // Fall back to timestamps that carry an explicit offset
                try {
                    instant = OffsetDateTime.parse(generatedAt).toInstant();
                } catch (Exception e2) {
                    instant = null;
                }
            }
        } else {
            instant = null;
        }
        Long age = null;
        if (instant != null) {
            long ms = System.currentTimeMillis();
            age = ((ms - instant.toEpochMilli()) / 1000);
        }
        // Long.MAX_VALUE marks an unknown age, so any threshold comparison treats it as too old.
        return age != null ? age.longValue() : Long.MAX_VALUE;
    }

    /**
     * Returns null without a known location; otherwise GeoUtils.haversineKm from the stored (lat,
     * lon) to the station.
     */
    public final Double distanceTo(Station s) {
        Pair loc = location;
        if (loc == null) {
            return null;
        }
        return GeoUtils.haversineKm(((Number) loc.getFirst()).doubleValue(), ((Number) loc.getSecond()).doubleValue(), s.lat, s.lon);
    }

    /** The station's price per kWh (its minimum), or null when it has none; the list and detail screens show it. */
    public final Double priceFor(Station s) {
        Price p = s.price;
        return p != null && p.hasKwhPrice() ? p.min : null;
    }

    // --- Filtering + search + sort ---

    // Bits of mask select defaults for the omitted arguments: 1 query, 2 favoritesOnly, 4 sort.
    public static List<Station> searchStations(StationRepository repository, String query, boolean favoritesOnly, SortOrder sort, int mask) {
        // Omitted arguments take the repository's current search query, no favorites restriction
        // and the saved sort order.
        if ((mask & 1) != 0) {
            query = repository.searchQuery;
        }
        if ((mask & 2) != 0) {
            favoritesOnly = false;
        }
        if ((mask & 4) != 0) {
            sort = repository.loadSortOrder();
        }
        Snapshot snap = repository.snapshot;
        if (snap == null) {
            // With no snapshot yet the result is an empty list, not an error.
            return CollectionsKt.emptyList();
        }
        ArrayList result = filterStations(repository, snap.stations, query, favoritesOnly);
        Pair loc = repository.location;
        Comparator comparator;
        // Orders 0 to 3 wrap a comparator in ThenByNameComparator, and three of them chain a
        // StationComparator with the location. Order 4 uses StationComparator(1) alone, and any
        // other ordinal throws.
        switch (sort.ordinal()) {
            case 0:
                comparator = new ThenByNameComparator(5, new ChainedComparator(new StationComparator(0), loc, 1));
                break;
            case 1:
                comparator = new ThenByNameComparator(6, new DistanceComparator(loc, 0));
                break;
            case 2:
                comparator = new ThenByNameComparator(7, new ChainedComparator(new StationComparator(3), loc, 2));
                break;
            case 3:
                comparator = new ThenByNameComparator(8, new ChainedComparator(new StationComparator(2), loc, 3));
                break;
            case 4:
                comparator = new StationComparator(1);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // sortedWith returns a new sorted list and leaves result as it was built.
        return CollectionsKt.sortedWith(result, comparator);
    }

    /** Whether the filters, the search query and the viewport show the station (favourites and sort aside). */
    public final boolean isVisible(Station s) {
        return !filterStations(this, Collections.singletonList(s), searchQuery, false).isEmpty();
    }

    // The filter pass of searchStations over the given stations; the result keeps their order.
    static ArrayList filterStations(StationRepository repository, List stations, String query, boolean favoritesOnly) {
        String normalizedQuery = TextNormalizer.normalizeText(query);
        // Filters, favorites, staleness and location are read once before the loop, so every
        // station is judged against the same values.
        FilterState f = repository.loadFilters();
        Set favorites = favoritesOnly ? repository.getFavorites() : SetsKt.emptySet();
        boolean stale = repository.isStale();
        Pair loc = repository.location;
        // Presizes for every station when there is no query, since most may pass; with a query it
        // reserves only 64 slots up front.
        ArrayList result = new ArrayList(normalizedQuery.length() == 0 ? stations.size() : 64);
        for (Object element : stations) {
            Station s = (Station) element;
            if (favoritesOnly && !favorites.contains(s.id)) {
                continue;
            }
            // Neither AC nor DC selected drops every station, both selected keeps all, and exactly
            // one selected requires the station to offer that current.
            if (!f.ac && !f.dc || f.ac && !f.dc && !s.ac || !f.ac && f.dc && !s.dc) {
                continue;
            }
            if (f.minPowerKw > 0) {
                Double power = s.powerMaxKw;
                // A station with no known maximum power counts as 0 kW, so any positive minimum
                // excludes it.
                if ((power != null ? power.doubleValue() : 0.0) < f.minPowerKw) {
                    continue;
                }
            }
            if (f.standard != null && !s.standards.contains(f.standard)) {
                continue;
            }
            if (f.operator != null && !Intrinsics.areEqual(s.operator, f.operator)) {
                continue;
            }
            // While the snapshot is stale, availability counts are not trusted, so this filter
            // drops every station.
            if (f.onlyAvailable && (stale || s.availablePoints <= 0)) {
                continue;
            }
            // Price bounds apply only to stations priced per kWh with a known minimum; others are
            // excluded whenever a bound is set. Example: maxPrice 0.40 keeps a minimum of 0.35 and
            // drops 0.45, and minPrice 0.40 does the opposite.
            if (f.maxPrice != null) {
                Price p = s.price;
                if (p == null || !p.unit.equals("kWh")) {
                    continue;
                }
                if (p.min == null || p.min.doubleValue() > f.maxPrice.doubleValue()) {
                    continue;
                }
            }
            if (f.minPrice != null) {
                Price p2 = s.price;
                if (p2 == null || !p2.unit.equals("kWh")) {
                    continue;
                }
                if (p2.min == null || p2.min.doubleValue() < f.minPrice.doubleValue()) {
                    continue;
                }
            }
            if (f.region != null && !Intrinsics.areEqual(s.region, f.region)) {
                continue;
            }
            // Only an explicit true from OpeningHoursParser passes, so unknown or unparseable opening
            // hours drop the station.
            if (f.openNow && !Intrinsics.areEqual(OpeningHoursParser.parse(s.openingHours), Boolean.TRUE)) {
                continue;
            }
            if (f.maxDistanceKm > 0) {
                // Without a known location the distance limit is skipped instead of excluding
                // stations.
                if (loc != null && GeoUtils.haversineKm(((Number) loc.getFirst()).doubleValue(), ((Number) loc.getSecond()).doubleValue(), s.lat, s.lon) > f.maxDistanceKm) {
                    continue;
                }
            }
            if (normalizedQuery.length() > 0) {
                String searchText = s.searchText;
                if (!StringsKt.isBlank(normalizedQuery)) {
                    // The query is split on single spaces and empty pieces are dropped, because an
                    // empty word would be found in every searchText.
                    Iterable words = StringsKt.split(normalizedQuery, new char[]{' '}, false, 0);
                    ArrayList filtered = new ArrayList();
                    for (Object element2 : words) {
                        if (!StringsKt.isBlank((String) element2)) {
                            filtered.add(element2);
                        }
                    }
                    if (!filtered.isEmpty()) {
                        // Every query word has to occur in the station's search text
                        boolean allFound = true;
                        for (Object element3 : filtered) {
                            // Case-sensitive substring match against the precomputed searchText, since
                            // both sides already went through normalizeText.
                            if (!StringsKt.contains(searchText, (String) element3, false)) {
                                allFound = false;
                                break;
                            }
                        }
                        if (!allFound) {
                            continue;
                        }
                    }
                }
            }
            ViewportBounds bounds = repository.viewport;
            if (bounds != null) {
                double lat = s.lat;
                double lon = s.lon;
                // Inclusive bounds check written as negated comparisons, so a NaN coordinate fails
                // every comparison and the station is excluded.
                if (!(lat <= bounds.maxLat) || !(bounds.minLat <= lat) || !(lon <= bounds.maxLon) || !(bounds.minLon <= lon)) {
                    continue;
                }
            }
            result.add(s);
        }
        return result;
    }

    // --- Refresh ---

    public final Object refresh(boolean force, Continuation<? super UpdateResult> completion) {
        // Suspends while SnapshotFetcher runs on the IO dispatcher with the force flag.
        return BuildersKt.withContext(Dispatchers.getIO(), new SnapshotFetcher(this, force), completion);
    }

    /**
     * Reads the whole stream into memory in 65536-byte chunks, failing once more than maxBytes
     * arrive, and hands the stream to closeFinally in every case.
     */
    public static byte[] readLimited(InputStream stream, int maxBytes) throws IOException {
        byte[] bytes;
        Throwable error = null;
        try {
            byte[] buffer = new byte[65536];
            // Initial capacity is 8 * 64 * 1024 = 524288 bytes; the output still grows past that
            // if needed.
            ByteArrayOutputStream output = new ByteArrayOutputStream(8 * 64 * 1024);
            int total = 0;
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                total += read;
                // The limit is checked before writing, so the chunk that crosses it is never
                // stored. Example: with maxBytes 100000 the first 65536-byte read passes and the
                // second throws, at a total of 131072.
                if (total > maxBytes) {
                    throw new IOException("Υπέρβαση μεγέθους");
                }
                output.write(buffer, 0, read);
            }
            bytes = output.toByteArray();
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(stream, error);
        }
        return bytes;
    }

    public final void setLocation(double lat, double lon) {
        // Replaces the pair and notifies listeners so distance-dependent results can be
        // recomputed.
        location = new Pair(Double.valueOf(lat), Double.valueOf(lon));
        notifyListeners();
    }

    // --- Favorites ---

    public final HashSet<String> getFavorites() {
        Set empty = SetsKt.emptySet();
        // Copies into a new HashSet so callers can change the result without touching the set
        // SharedPreferences returned; the empty default makes a missing key yield an empty set.
        Set<String> saved = prefs.getStringSet("favorites", empty);
        if (saved != null) {
            HashSet result = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(saved, 12)));
            CollectionsKt.toCollection(saved, result);
            return result;
        }
        return new HashSet();
    }

    public final boolean toggleFavorite(String stationId) {
        // A fresh set is written back instead of changing the loaded one. Returns true when the id
        // was added and false when it was removed.
        HashSet favs = new LinkedHashSet(getFavorites());
        boolean added = !favs.contains(stationId);
        if (added) {
            favs.add(stationId);
        } else {
            favs.remove(stationId);
        }
        prefs.edit().putStringSet("favorites", favs).apply();
        notifyListeners();
        return added;
    }

    // --- Filters ---

    public final void saveFilters(FilterState f) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            JSONObject obj = new JSONObject();
            obj.put("ac", f.ac);
            obj.put("dc", f.dc);
            obj.put("minPowerKw", f.minPowerKw);
            // Null fields are written as JSONObject.NULL so the isNull checks in loadFilters turn
            // them back into null.
            obj.put("standard", f.standard == null ? JSONObject.NULL : f.standard);
            obj.put("operator", f.operator == null ? JSONObject.NULL : f.operator);
            obj.put("onlyAvailable", f.onlyAvailable);
            obj.put("minPrice", f.minPrice == null ? JSONObject.NULL : f.minPrice);
            obj.put("maxPrice", f.maxPrice == null ? JSONObject.NULL : f.maxPrice);
            obj.put("maxDistanceKm", f.maxDistanceKm);
            obj.put("region", f.region == null ? JSONObject.NULL : f.region);
            obj.put("openNow", f.openNow);
            editor.putString("filters", obj.toString()).apply();
            notifyListeners();
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked through rethrow, so the method declares no
            // checked exception.
            throw rethrow(e);
        }
    }

    /**
     * Missing, blank or unparseable JSON falls back to a default FilterState; a missing key gets
     * its own default: both currents on, numbers 0, flags off.
     */
    public final FilterState loadFilters() {
        String json = prefs.getString("filters", null);
        if (json != null && !StringsKt.isBlank(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                boolean ac = obj.optBoolean("ac", true);
                boolean dc = obj.optBoolean("dc", true);
                int minPowerKw = obj.optInt("minPowerKw", 0);
                // Blank strings are treated like null, so an empty selection means no filter.
                String standard = obj.isNull("standard") ? null : StringsKt.isBlank(obj.optString("standard")) ? null : obj.optString("standard");
                String operator = obj.isNull("operator") ? null : StringsKt.isBlank(obj.optString("operator")) ? null : obj.optString("operator");
                boolean onlyAvailable = obj.optBoolean("onlyAvailable", false);
                Double minPrice = null;
                if (!obj.isNull("minPrice")) {
                    double value = obj.optDouble("minPrice");
                    // optDouble gives NaN for a missing or non-numeric value, which becomes null,
                    // meaning no bound.
                    minPrice = Double.isNaN(value) ? null : value;
                }
                Double maxPrice = null;
                if (!obj.isNull("maxPrice")) {
                    double value = obj.optDouble("maxPrice");
                    maxPrice = Double.isNaN(value) ? null : value;
                }
                int maxDistanceKm = obj.optInt("maxDistanceKm", 0);
                String region = obj.isNull("region") ? null : StringsKt.isBlank(obj.optString("region")) ? null : obj.optString("region");
                boolean openNow = obj.optBoolean("openNow", false);
                return new FilterState(ac, dc, minPowerKw, standard, operator, onlyAvailable, minPrice, maxPrice, maxDistanceKm, region, openNow);
            } catch (Exception e) {
                return new FilterState();
            }
        }
        return new FilterState();
    }

    // --- Sort ---

    public final SortOrder loadSortOrder() {
        // The stored value is an enum constant name; an absent or unknown name falls back to
        // DC_DISTANCE.
        String name = prefs.getString("sort_order", null);
        try {
            if (name == null) {
                return SortOrder.DC_DISTANCE;
            }
            return SortOrder.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return SortOrder.DC_DISTANCE;
        }
    }

    // --- Listeners ---

    public final void addListener(Listener l) {
        // Duplicates are skipped, so a listener registered twice is called once per notification.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Calls every listener on the caller's thread; an exception from one is logged and the rest
     * still run.
     */
    public final void notifyListeners() {
        var iter = listeners.iterator();
        while (iter.hasNext()) {
            var l = iter.next();
            try {
                l.onUpdated();
            } catch (Throwable t) {
                Log.w(TAG, "listener error", t);
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // callers write throw rethrow(e) so the compiler sees that path end.
        throw (T) thrown;
    }
}
