package app.map;

import android.content.Intent;

import app.maps.AppState;
import app.station.Station;
import app.stations.StationUtils;

import gr.evveren.fortisi.ui.StationDetailActivity;

/**
 * One callback type for four station actions, picked by kind: 0 opens details, 1 toggles favorite,
 * 2 shares, and any other value starts navigation.
 */
public final class StationActionHandler implements m2.l_2 {

    public final int kind;
    public final StationListFragment fragment;

    public StationActionHandler(StationListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The argument must be a Station; any other type fails the cast.
     */
    @Override
    public final Object j(Object p) {
        switch (kind) {
            case 0: {
                Station t = (Station) p;
                n2.g_2.e(t, "station");
                // The detail screen receives only the station id under "station_id", not the
                // Station object.
                fragment.getClass(); fragment.S(new Intent(fragment.O(), StationDetailActivity.class).putExtra("station_id", t.id)); return b2.h.a;
            }
            case 1: {
                Station station = (Station) p;
                n2.g_2.e(station, "station");
                fragment.getClass(); AppState.getRepository().toggleFavorite(station.id); return b2.h.a;
            }
            case 2: {
                Station t = (Station) p;
                n2.g_2.e(t, "station");
                StationUtils.shareStation(fragment.N(), t); return b2.h.a;
            }
            default: {
                Station t = (Station) p;
                n2.g_2.e(t, "station");
                StationUtils.navigateToStation(fragment.N(), t); return b2.h.a;
            }
        }
    }
}
