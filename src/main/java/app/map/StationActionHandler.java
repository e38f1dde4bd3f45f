/*
 * Carries out a station-row action in the station list, chosen by kind: 0 opens the detail screen,
 * 1 toggles the station as a favourite, 2 shares it, and any other value starts navigation to it.
 * StationListFragment builds one instance per kind and hands all four to its adapter. The cast
 * requires invoke to receive a Station.
 */
package app.map;

import android.content.Intent;

import app.maps.AppState;
import app.station.Station;
import app.stations.StationNavigation;
import app.stations.StationUtils;

import gr.evveren.fortisi.ui.StationDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StationActionHandler implements Function1 {

    public final int kind;
    public final StationListFragment fragment;

    public StationActionHandler(StationListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                Station station = (Station) arg;
                Intrinsics.checkNotNullParameter(station, "station");
                // The detail activity receives only the station id, under station_id, which is the
                // same extra that the place sheet uses.
                fragment.getClass(); fragment.startActivity(new Intent(fragment.requireContext(), StationDetailActivity.class).putExtra("station_id", station.id)); return Unit.INSTANCE;
            }
            case 1: {
                Station station = (Station) arg;
                Intrinsics.checkNotNullParameter(station, "station");
                // The toggle writes through the shared repository, so the place sheet's favourite
                // button works on the same favourite set.
                fragment.getClass(); AppState.repository().toggleFavorite(station.id);
                // The rows' stars follow the favourites, which the adapter's diff of stations does not see.
                fragment.adapter.notifyDataSetChanged(); return Unit.INSTANCE;
            }
            case 2: {
                Station station = (Station) arg;
                Intrinsics.checkNotNullParameter(station, "station");
                StationUtils.shareStation(fragment.requireActivity(), station); return Unit.INSTANCE;
            }
            default: {
                Station station = (Station) arg;
                Intrinsics.checkNotNullParameter(station, "station");
                StationNavigation.navigateToStation(fragment.requireActivity(), station); return Unit.INSTANCE;
            }
        }
    }
}
