package nav;

import app.charge.RoutePlan;
import app.charge.RouteRequest;

/**
 * Hands a planned route to NavigationActivity: the route planner and NavTo fill these fields just
 * before they start the activity, which reads them when it is created.
 */
public final class NavHolder {
    public static RouteRequest request;
    public static RoutePlan plan;
    public static String destinationName;

    private NavHolder() {
    }
}
