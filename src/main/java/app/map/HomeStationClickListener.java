/*
 * Click handler for a home-screen station whose kind, fixed at construction, picks one of two
 * actions on its owning fragment.
 */
package app.map;

import android.view.View;

import app.station.Station;
import app.stations.StationNavigation;

/**
 * Kind 0 starts navigation to the station; any other value opens it inside the app.
 */
public final class HomeStationClickListener implements View.OnClickListener {

    public final int kind;
    public final HomeFragment owner;
    public final Station station;

    public HomeStationClickListener(HomeFragment owner, Station station, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.station = station;
    }

    public void onClick(View v) {
        switch (kind) {
            // requireActivity throws when the fragment is detached, and the return keeps this case
            // from falling into default.
            case 0:StationNavigation.navigateToStation(owner.requireActivity(), station); return;
            default: owner.openStation(station);
        }
    }
}
