/*
 * Callback that receives the marker whose info window was long-pressed.
 */
package app.maps;

import mapmodel.Marker;

public interface InfoWindowLongClickListener {
    void onInfoWindowLongClick(Marker marker);
}
