package app.map;

import com.google.android.gms.maps.GoogleMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs after a change in the map settings dialog. Kind 0 re-applies the saved map preferences to
 * the Google stations map, once that map exists.
 */
public final class MapPrefsCallback implements Function0<Unit> {
    public final int kind;
    public final MapFragment host;

    public MapPrefsCallback(int kind, MapFragment host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Unit invoke() {
        GoogleMap map = this.host.googleMap;
        if (map != null) {
            MapSettings.applyMapPrefs(this.host.requireContext(), map);
        }
        return Unit.INSTANCE;
    }
}
