/*
 * Holds a RouteApi so m can re-enter planRoute. m stores its argument in result, sets the sign bit
 * of label and returns planRoute(null, this); encoding and JSON exceptions pass straight through.
 */
package app.charge;

import java.io.UnsupportedEncodingException;
import org.json.JSONException;

public final class RouteApiPlanRouteContinuation extends g2.c_2 {
    public final RouteApi routeApi;
    public Object result;
    public int label;

    public RouteApiPlanRouteContinuation(RouteApi routeApi, g2.c_2 continuation) {
        super(continuation);
        this.routeApi = routeApi;
    }

    @Override
    public final Object m(Object obj) throws UnsupportedEncodingException, JSONException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.routeApi.planRoute(null, this);
    }
}
