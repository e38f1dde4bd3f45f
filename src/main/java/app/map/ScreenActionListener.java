/*
 * Dispatches clicks for the filter sheet, route screen and station detail screen through one
 * class. The action picks the case, and host and extra are cast to the types that case expects.
 * Action 0 resets the filters, 1 starts a route, 2 navigates to a place, and 3 and any other value
 * open the vehicle screen. A host or extra of the wrong type for its action throws
 * ClassCastException on click.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.charge.Place;
import app.charge.RoutePlan;
import app.charge.RouteRequest;
import app.station.FilterState;
import app.station.StationRepository;
import gr.evveren.fortisi.ui.NavTo;
import gr.evveren.fortisi.ui.StationDetailActivity;
import gr.evveren.fortisi.ui.VehicleActivity;


// One click listener for several screens, selected by action
public final class ScreenActionListener implements View.OnClickListener {
    public final int action;

    public final Object host;
    public final Object extra;

    public ScreenActionListener(Object host, int action, Object extra) {
        this.action = action;

        this.host = host;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // reset to defaults
                StationRepository repo = (StationRepository) host;
                // The default FilterState replaces all saved filters. The same "filters_applied"
                // key as Apply is used, so listeners handle a reset like any apply.
                repo.saveFilters(new FilterState());

                FilterFragment self = (FilterFragment) extra;
                self.getParentFragmentManager().setFragmentResult("filters_applied", new Bundle());
                self.dismiss();

                break;
            }
            case 1: {
                RouteFragment self = (RouteFragment) host;

                Context ctx = self.requireContext();
                RouteRequest route = self.getRouteRequest();
                // Without a route request the click does nothing.
                if (route == null) break;

                RoutePlan result = (RoutePlan) extra;

                // open navigation directly only when there are no stops and the plan has maneuvers
                if (!result.stops.isEmpty() || result.maneuvers.isEmpty()) {
                    // A plan with one stop, or with no maneuvers, takes this path: the toast is
                    // shown and RouteEstimateUpdater is launched with the plan, request and
                    // context instead of opening navigation.
                    Toast.makeText(ctx, 2131886687, Toast.LENGTH_SHORT).show();

                    new RouteEstimateUpdater(
                            result,
                            route,
                            ctx,
                            self
                    ).launch();
                }
                else RouteFragment.openNavigation(self, ctx, result, route);

                break;
            }
            case 2: {
                Place place = (Place) extra;
                NavTo.go(((RouteFragment) host).requireActivity(), place.lat, place.lon, place.name);

                break;
            }
            case 3: {
                // open the vehicle screen
                ((RouteFragment) host).startActivity(new Intent((Context) extra, VehicleActivity.class));

                break;
            }
            default: {
                // open the vehicle screen from a station
                StationDetailActivity self = (StationDetailActivity) host;

                // Here extra is the activity itself, used as the Intent's context.
                Intent i = new Intent((StationDetailActivity) extra, VehicleActivity.class);
                self.startActivity(i);

                break;
            }
        }
    }
}
