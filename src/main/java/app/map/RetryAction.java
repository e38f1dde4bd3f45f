package app.map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Selects the given result index on the route screen and shows the results again.
 */
public final class RetryAction implements Function0<Unit> {
    public final RouteFragment owner;
    public final int mode;
    public RetryAction(RouteFragment owner, int mode) {
        this.owner = owner; this.mode = mode;
    }
    
    @Override
    public final Unit invoke() {
        RouteFragment routeFragment = this.owner;
        // mode becomes the selected index before renderResults runs. No range check happens here.
        routeFragment.selectedIndex = this.mode;
        routeFragment.renderResults();
        return Unit.INSTANCE;
    }
    
}
