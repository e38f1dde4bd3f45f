/*
 * Holds a RouteApi so m can re-enter loadStations: m records its argument in result, sets the sign
 * bit of label and returns loadStations(null, this).
 */
package app.charge;

public final class RouteApiLoadStationsContinuation extends g2.c_2 {
    public final RouteApi routeApi;
    public Object result;
    public int label;

    public RouteApiLoadStationsContinuation(RouteApi routeApi, g2.c_2 continuation) {
        super(continuation);
        this.routeApi = routeApi;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.routeApi.loadStations(null, this);
    }
}
