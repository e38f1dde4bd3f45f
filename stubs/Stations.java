// Stand-in for the station data behind charge-data.example (the snapshot and live EVSE status
// feeds) and the occupancy statistics of charging.example: the stations of stubs/data/stations.json,
// changeable at run time, with the counts, status, revision and ETag computed from them.
package stubs;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Stations {
    static final ZoneId ATHENS = ZoneId.of("Europe/Athens");
    private final List<Map<String, Object>> stations = new ArrayList<>();
    /** The revision changes with the set of stations, the ETag with every change. */
    private int revision;
    private int change;
    /** EVSEs whose status was set since the revision began: station id to EVSE ids. */
    private final Map<String, Set<String>> touched = new LinkedHashMap<>();
    private String staticUpdated;
    private String dynamicUpdated;

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    void load(List<Object> data) {
        stations.clear();
        for (Object o : data) stations.add(Json.obj(o));
        newRevision();
    }

    private void newRevision() {
        revision++;
        change++;
        touched.clear();
        staticUpdated = now();
        dynamicUpdated = staticUpdated;
    }

    String revision() {
        return "r" + revision;
    }

    String etag() {
        return "\"" + revision + "." + change + "\"";
    }

    /** Adds the station, or replaces the one with its id. */
    void put(Map<String, Object> station) {
        String id = Json.str(station.get("id"), "");
        if (id.isEmpty()) throw new IllegalArgumentException("station without id");
        int at = index(id);
        if (at < 0) stations.add(station); else stations.set(at, station);
        newRevision();
    }

    boolean setStatus(String stationId, String evseId, String status) {
        int at = index(stationId);
        if (at < 0) return false;
        for (Object o : Json.arr(stations.get(at).get("evses"))) {
            Map<String, Object> evse = Json.obj(o);
            if (evseId.equals(evse.get("id"))) {
                evse.put("status", status);
                evse.put("updated", now());
                touched.computeIfAbsent(stationId, k -> new LinkedHashSet<>()).add(evseId);
                dynamicUpdated = now();
                change++;
                return true;
            }
        }
        return false;
    }

    private int index(String id) {
        for (int i = 0; i < stations.size(); i++) if (id.equals(stations.get(i).get("id"))) return i;
        return -1;
    }

    Map<String, Object> find(String id) {
        int at = index(id);
        return at < 0 ? null : computed(stations.get(at));
    }

    List<Map<String, Object>> list() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : stations) out.add(computed(s));
        return out;
    }

    /** The full snapshot in the form the app's parseSnapshot reads. */
    Map<String, Object> snapshot() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("generated_at", now());
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("static_max_updated", staticUpdated);
        source.put("dynamic_max_updated", dynamicUpdated);
        root.put("source", source);
        root.put("counts", Map.of("stations", stations.size()));
        root.put("stations", list());
        return root;
    }

    /** The statuses of the EVSEs changed since the current revision began, as the app applies them. */
    Map<String, Object> status() {
        Map<String, Object> locations = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : touched.entrySet()) {
            Map<String, Object> s = new LinkedHashMap<>();
            for (Object o : Json.arr(stations.get(index(e.getKey())).get("evses"))) {
                Map<String, Object> evse = Json.obj(o);
                if (e.getValue().contains(evse.get("id"))) s.put((String) evse.get("id"), evse.get("status"));
            }
            locations.put(e.getKey(), Map.of("s", s));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("revision", revision());
        root.put("generated_at", now());
        root.put("dynamic_max_updated", dynamicUpdated);
        root.put("locations", locations);
        return root;
    }

    /**
     * A copy of the station with what follows from its EVSEs: points, the four counts and the
     * status (as the app's Station.applyEvseStatuses counts them), and, unless the file gives
     * them, power_max_kw, ac, dc and standards.
     */
    static Map<String, Object> computed(Map<String, Object> data) {
        Map<String, Object> st = new LinkedHashMap<>(data);
        List<Object> evses = Json.arr(st.get("evses"));
        int available = 0, charging = 0, broken = 0, unknown = 0;
        double power = 0;
        boolean ac = false, dc = false;
        Set<Object> standards = new LinkedHashSet<>();
        for (Object o : evses) {
            Map<String, Object> evse = Json.obj(o);
            String status = Json.str(evse.get("status"), "UNKNOWN");
            switch (status) {
                case "AVAILABLE": available++; break;
                case "CHARGING": charging++; break;
                case "OUTOFORDER": case "INOPERATIVE": case "BLOCKED": broken++; break;
                default: unknown++;
            }
            power = Math.max(power, Json.num(evse.get("power_kw"), 0));
            for (Object c : Json.arr(evse.get("connectors"))) {
                Map<String, Object> con = Json.obj(c);
                standards.add(con.get("standard"));
                String type = Json.str(con.get("power_type"), "");
                ac |= type.startsWith("AC");
                dc |= type.startsWith("DC");
            }
        }
        String status = evses.isEmpty() || unknown == evses.size() ? "UNKNOWN"
                : available > 0 && charging == 0 && broken == 0 ? "AVAILABLE"
                : available > 0 ? "PARTIAL" : charging > 0 ? "OCCUPIED" : broken > 0 ? "OUT_OF_ORDER" : "UNKNOWN";
        st.put("points", evses.size());
        st.put("available_points", available);
        st.put("charging_points", charging);
        st.put("out_of_order_points", broken);
        st.put("unknown_points", unknown);
        st.put("status", status);
        if (power > 0) st.putIfAbsent("power_max_kw", power);
        st.putIfAbsent("ac", ac);
        st.putIfAbsent("dc", dc);
        st.putIfAbsent("standards", new ArrayList<>(standards));
        return st;
    }

    /**
     * 168 hourly busy values (Monday 00:00 first), worked out from the station: a weekday
     * curve with morning and evening peaks, a flatter weekend, busier with fewer points and with
     * DC, varied by the station id. A station without live data (has_dynamic false) has none.
     */
    static Map<String, Object> occupancy(Map<String, Object> st) {
        boolean data = Boolean.TRUE.equals(st.get("has_dynamic"));
        int points = ((Number) st.get("points")).intValue();
        double load = (Boolean.TRUE.equals(st.get("dc")) ? 1.15 : 0.9) * (1.3 - 0.1 * Math.min(points, 6));
        int seed = Math.abs(((String) st.get("id")).hashCode());
        List<Object> slots = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                double base = day < 5
                        ? 8 + 55 * peak(hour, 8.5, 1.8) + 75 * peak(hour, 18, 2.2) + 25 * peak(hour, 13, 2)
                        : 6 + 60 * peak(hour, 13, 3.5);
                long v = Math.round(Math.min(100, base * load + ((seed >> ((hour + 5 * day) % 24)) & 7)));
                slots.add(data ? v : null);
            }
        }
        LocalDateTime now = LocalDateTime.now(ATHENS);
        int today = now.getDayOfWeek().getValue() - 1;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("slots", slots);
        out.put("now", slots.get(today * 24 + now.getHour()));
        List<Object> todayBusy = new ArrayList<>(), weekdayBusy = new ArrayList<>(), weekendBusy = new ArrayList<>();
        for (int hour = 0; hour < 24 && data; hour++) {
            double weekday = 0, weekend = 0;
            for (int day = 0; day < 7; day++) {
                double v = ((Number) slots.get(day * 24 + hour)).doubleValue();
                if (day < 5) weekday += v / 5; else weekend += v / 2;
            }
            String label = String.format("%02d:00", hour);
            if (((Number) slots.get(today * 24 + hour)).intValue() >= 75) todayBusy.add(label);
            if (weekday >= 75) weekdayBusy.add(label);
            if (weekend >= 75) weekendBusy.add(label);
        }
        out.put("today_busy", todayBusy);
        out.put("weekday_busy", weekdayBusy);
        out.put("weekend_busy", weekendBusy);
        if (data) {
            // The quietest of the next three hours.
            int best = -1;
            long busy = 101;
            for (int k = 1; k <= 3; k++) {
                int slot = (today * 24 + now.getHour() + k) % 168;
                long v = ((Number) slots.get(slot)).longValue();
                if (v < busy) { busy = v; best = slot % 24; }
            }
            out.put("best_next_hours", Map.of("hour", String.format("%02d:00", best), "busy", busy));
        }
        out.put("enough_data", data);
        return out;
    }

    private static double peak(int hour, double at, double width) {
        double d = (hour - at) / width;
        return Math.exp(-d * d);
    }
}
