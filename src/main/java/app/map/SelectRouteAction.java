package app.map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Selects the given result index on the route screen and shows the results again.
 */
public final class SelectRouteAction implements Function0<Unit> {
    public final RouteFragment owner;
    public final int index;
    public SelectRouteAction(RouteFragment owner, int index) {
        this.owner = owner; this.index = index;
    }
    
    @Override
    public final Unit invoke() {
        RouteFragment routeFragment = this.owner;
        // index becomes the selected index before renderResults runs. No range check happens here.
        routeFragment.selectedIndex = this.index;
        routeFragment.renderResults();
        return Unit.INSTANCE;
    }
    
}
