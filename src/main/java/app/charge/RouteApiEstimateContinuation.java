/*
 * Holds a RouteApi so m can re-enter estimate: m keeps its argument in result, sets the sign bit
 * of label, and then calls estimate with null, null, 0 and itself.
 */
package app.charge;

import org.json.JSONException;

public final class RouteApiEstimateContinuation extends g2.c_2 {
    public final RouteApi routeApi;
    public Object result;
    public int label;

    public RouteApiEstimateContinuation(RouteApi routeApi, g2.c_2 continuation) {
        super(continuation);
        this.routeApi = routeApi;
    }

    @Override
    public final Object m(Object obj) throws JSONException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.routeApi.estimate(null, null, 0, this);
    }
}
