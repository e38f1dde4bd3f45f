/*
 * Holds a RouteApi so m can re-enter search: m keeps its argument in result, sets the sign bit of
 * label and returns search(null, this), which may throw UnsupportedEncodingException.
 */
package app.charge;

import java.io.UnsupportedEncodingException;

public final class RouteApiSearchContinuation extends g2.c_2 {
    public final RouteApi routeApi;
    public Object result;
    public int label;

    public RouteApiSearchContinuation(RouteApi routeApi, g2.c_2 continuation) {
        super(continuation);
        this.routeApi = routeApi;
    }

    @Override
    public final Object m(Object obj) throws UnsupportedEncodingException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.routeApi.search(null, this);
    }
}
