package app.map;

/**
 * The activity that hosts the map tab (MainActivity). When the Google map fails, MapFragment drops
 * the map fragments through it, so the tab falls back to the OSM map.
 */
public interface MapFallbackHost {
}
