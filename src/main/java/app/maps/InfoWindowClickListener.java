/*
 * Callback that receives the marker whose info window was clicked.
 */
package app.maps;

import mapmodel.Marker;

public interface InfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
}
