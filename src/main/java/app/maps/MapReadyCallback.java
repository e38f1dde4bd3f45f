/*
 * Callback that receives the wrapped map once its remote delegate is available.
 */
package app.maps;

import mapwrapper.GoogleMapWrapper;

public interface MapReadyCallback {
    void onMapReady(GoogleMapWrapper googleMap);
}
