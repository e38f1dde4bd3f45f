/*
 * Marker click callback whose boolean is sent back to the map as 1 or 0.
 */
package app.maps;

import mapmodel.Marker;

public interface MarkerClickListener {
    boolean onMarkerClick(Marker marker);
}
