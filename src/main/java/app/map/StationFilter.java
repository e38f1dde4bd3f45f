package app.map;

import app.station.Station;

public final class StationFilter implements m2.l_2 {

    public final boolean searchMode;
    public final String query;

    public StationFilter(String query, boolean searchMode) {
        this.searchMode = searchMode;
        this.query = query;
    }

    @Override
    public final Object j(Object p) {
        Station t = (Station) p;
        n2.g_2.e(t, "it");
        // Search mode keeps DC stations whose standards contain the query. Otherwise it keeps AC
        // stations and ignores the query.
        return searchMode ? t.dc && t.standards.contains(query) : t.ac;
    }
}
