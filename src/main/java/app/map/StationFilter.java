/*
 * Station predicate: in search mode a station passes only if it is DC and its standards contain
 * query; otherwise only its ac flag counts and query is ignored.
 */
package app.map;

import app.station.Station;

import kotlin.jvm.functions.Function1;

public final class StationFilter implements Function1 {

    public final boolean searchMode;
    public final String query;

    public StationFilter(String query, boolean searchMode) {
        this.searchMode = searchMode;
        this.query = query;
    }

    @Override
    public final Object invoke(Object arg) {
        Station station = (Station) arg;
        return searchMode ? station.dc && station.standards.contains(query) : station.ac;
    }
}
