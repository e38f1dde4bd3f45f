package app.map;

import b2.Unit;

/**
 * Selects the given result index on the route screen and shows the results again.
 */
public final class RetryAction implements m2.a_2 {
    public final RouteFragment owner;
    public final int mode;
    public RetryAction(RouteFragment owner, int mode) {
        this.owner = owner; this.mode = mode;
    }
    
    @Override
    public final Object a() {
        RouteFragment routeFragment = this.owner;
        // mode becomes the selected index before showResults runs. No range check happens here.
        routeFragment.selectedIndex = this.mode;
        routeFragment.showResults();
        return Unit.a;
    }
    
}
