// Stand-in for the route planner of charging.example and routing.example (/route and
// /route/alerts): routes along the straight line between the given points (or through the via
// points), with charging stops picked from the stand-in's stations near the line by the
// vehicle's range, state of charge and minimum power, and speed cameras and signals along them.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Routes {
    /** An error answer: its HTTP status and message. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final double RESERVE = 10;
    private static final double TARGET = 80;
    private final Map<String, Object[]> shapes = new HashMap<>();

    void clear() {
        shapes.clear();
    }

    Map<String, Object> plan(Map<String, String> q, List<Map<String, Object>> stations) {
        double[] from = point(q.get("from")), to = point(q.get("to"));
        if (from == null || to == null) throw new Failure(400, "from and to must be lat,lon");
        List<double[]> via = new ArrayList<>();
        for (String p : q.getOrDefault("via", "").split(";")) {
            double[] v = point(p);
            if (v != null) via.add(v);
        }
        Set<String> avoid = new HashSet<>(Arrays.asList(q.getOrDefault("avoid", "").split(",")));
        Car car = new Car(num(q, "battery_kwh", 60), num(q, "soc", 80), num(q, "consumption", 18),
                num(q, "car_kw", 100), num(q, "min_kw", 50), avoid);
        boolean crete = island(from) != island(to);
        if (crete && avoid.contains("ferries")) throw new Failure(422, "Δεν υπάρχει διαδρομή χωρίς πλοίο");
        List<Object> routes = new ArrayList<>();
        List<double[]> wps = new ArrayList<>();
        wps.add(from);
        wps.addAll(via);
        wps.add(to);
        String key = q.toString();
        routes.add(route(wps, via, car, stations, crete, "Ταχύτερη", key, q));
        int alternatives = via.isEmpty() ? (int) Math.min(2, num(q, "alternatives", 0)) : 0;
        double total = km(from, to);
        for (int k = 1; k <= alternatives; k++) {
            // A detour through a point beside the middle of the line, left then right.
            double off = Math.max(5, 0.08 * total) * (k == 1 ? 1 : -1);
            double cos = Math.cos(Math.toRadians((from[0] + to[0]) / 2));
            double east = (to[1] - from[1]) * 111.2 * cos, north = (to[0] - from[0]) * 111.2;
            double len = Math.max(1e-9, Math.hypot(east, north));
            double[] mid = {(from[0] + to[0]) / 2 + east / len * off / 111.2,
                    (from[1] + to[1]) / 2 - north / len * off / (111.2 * cos)};
            try {
                routes.add(route(List.of(from, mid, to), List.of(), car, stations, crete, "Εναλλακτική " + k, key + k, q));
            } catch (Failure e) {
                // No alternative on that side.
            }
        }
        return Map.of("routes", routes);
    }

    /** The alerts along a route given before: speed cameras every 25 km, signals at both ends. */
    Map<String, Object> alerts(String id) {
        Object[] shape = shapes.get(id);
        if (shape == null) throw new Failure(404, "Άγνωστη διαδρομή: " + id);
        @SuppressWarnings("unchecked") List<double[]> geo = (List<double[]>) shape[0];
        double[] cum = (double[]) shape[1];
        boolean highway = (Boolean) shape[2];
        double total = cum[cum.length - 1];
        List<Object> alerts = new ArrayList<>();
        if (total > 3) alerts.add(alert("traffic_signals", geo, cum, index(cum, 1), null));
        for (double at = 10; at < total - 2; at += 25) {
            alerts.add(alert("speed_camera", geo, cum, index(cum, at), highway ? 130 : 90));
        }
        if (total > 3) alerts.add(alert("red_light", geo, cum, index(cum, total - 1), null));
        return Map.of("alerts", alerts);
    }

    private static Map<String, Object> alert(String kind, List<double[]> geo, double[] cum, int i, Integer max) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("kind", kind);
        a.put("lat", geo.get(i)[0]);
        a.put("lon", geo.get(i)[1]);
        a.put("maxspeed", max);
        a.put("idx", i);
        a.put("along_km", round(cum[i], 2));
        return a;
    }

    private static final class Car {
        final double battery, soc, kwhPerKm, carKw, minKw, speed;
        final Set<String> avoid;

        Car(double battery, double soc, double consumption, double carKw, double minKw, Set<String> avoid) {
            this.battery = battery;
            this.soc = soc;
            this.kwhPerKm = consumption / 100;
            this.carKw = carKw;
            this.minKw = minKw;
            this.avoid = avoid;
            this.speed = avoid.contains("highways") ? 70 : avoid.contains("tolls") ? 85 : 100;
        }

        double socFor(double km) {
            return km * kwhPerKm / battery * 100;
        }
    }

    /** A station where the route may charge: its geometry index, km along the line and detour. */
    private static final class Stop {
        final Map<String, Object> st;
        final int idx;
        final double along, detour;

        Stop(Map<String, Object> st, int idx, double along, double detour) {
            this.st = st;
            this.idx = idx;
            this.along = along;
            this.detour = detour;
        }

        double power() {
            return Json.num(st.get("power_max_kw"), 0);
        }
    }

    private Map<String, Object> route(List<double[]> wps, List<double[]> via, Car car, List<Map<String, Object>> stations,
                                      boolean ferry, String label, String key, Map<String, String> q) {
        // Geometry: each leg cut into pieces of at most 2 km; wpIdx holds each waypoint's index.
        List<double[]> geo = new ArrayList<>();
        List<Integer> wpIdx = new ArrayList<>();
        geo.add(wps.get(0));
        wpIdx.add(0);
        for (int w = 1; w < wps.size(); w++) {
            double[] a = wps.get(w - 1), b = wps.get(w);
            int n = Math.max(1, (int) Math.ceil(km(a, b) / 2));
            for (int j = 1; j <= n; j++) {
                geo.add(new double[]{round(a[0] + (b[0] - a[0]) * j / n, 6), round(a[1] + (b[1] - a[1]) * j / n, 6)});
            }
            wpIdx.add(geo.size() - 1);
        }
        double[] cum = new double[geo.size()];
        for (int i = 1; i < cum.length; i++) cum[i] = cum[i - 1] + km(geo.get(i - 1), geo.get(i));
        double total = cum[cum.length - 1];

        // Stations the car may use: via points that are stations are stops it must make; others
        // qualify by power and by lying within the corridor beside the line.
        double corridor = Math.min(50, Math.max(15, 0.15 * total));
        List<Stop> forced = new ArrayList<>(), free = new ArrayList<>();
        for (Map<String, Object> st : stations) {
            double[] p = {Json.num(st.get("lat"), 0), Json.num(st.get("lon"), 0)};
            int viaAt = -1;
            for (int v = 0; v < via.size(); v++) if (km(p, via.get(v)) < 0.5) viaAt = wpIdx.get(v + 1);
            if (viaAt >= 0) {
                forced.add(new Stop(st, viaAt, cum[viaAt], 0));
                continue;
            }
            int near = 0;
            double d = km(p, geo.get(0));
            for (int i = 1; i < geo.size(); i++) {
                double k = km(p, geo.get(i));
                if (k < d) {
                    near = i;
                    d = k;
                }
            }
            Stop s = new Stop(st, near, cum[near], round(2 * d, 1));
            if (d <= corridor && s.power() >= car.minKw && near > 0 && near < geo.size() - 1) free.add(s);
        }
        forced.sort((a, b) -> Double.compare(a.along, b.along));

        List<Object> stops = new ArrayList<>();
        double pos = 0, soc = car.soc, minSoc = soc, detours = 0;
        int chargeMinutes = 0, f = 0;
        for (int guard = 0; guard < 50; guard++) {
            double reach = (soc - RESERVE) / 100 * car.battery / car.kwhPerKm;
            Stop next = f < forced.size() ? forced.get(f) : null;
            Stop at = null;
            if (next != null && next.along - pos <= reach) {
                at = next;
                f++;
            } else if (next == null && total - pos <= reach) {
                break;
            } else {
                double limit = next != null ? next.along : total;
                for (Stop s : free) {
                    if (s.along > pos && s.along < limit && s.along + s.detour / 2 - pos <= reach
                            && (at == null || s.along > at.along || s.along == at.along && s.power() > at.power())) at = s;
                }
                if (at == null) {
                    throw new Failure(422, String.format("Δεν υπάρχει σταθμός φόρτισης %.0f kW εντός αυτονομίας", car.minKw));
                }
                free.remove(at);
            }
            double arrival = soc - car.socFor(at.along - pos + at.detour / 2);
            double need = car.socFor(total - at.along + at.detour / 2) + RESERVE + 5;
            double depart = Math.max(arrival, Math.min(TARGET, Math.ceil(need)));
            double kwh = (depart - arrival) / 100 * car.battery;
            double power = Math.max(1, Math.min(car.carKw, at.power()) * 0.8);
            int minutes = (int) Math.ceil(kwh / power * 60);
            Map<String, Object> price = Json.obj(at.st.get("price"));
            Double cost = price.get("min") == null ? null
                    : "session".equals(price.get("unit")) ? Json.num(price.get("min"), 0)
                    : round(kwh * Json.num(price.get("min"), 0), 2);
            Map<String, Object> stop = new LinkedHashMap<>();
            stop.put("id", at.st.get("id"));
            stop.put("name", at.st.get("name"));
            stop.put("operator", Json.str(at.st.get("operator"), ""));
            stop.put("lat", at.st.get("lat"));
            stop.put("lon", at.st.get("lon"));
            stop.put("power_max_kw", at.st.get("power_max_kw"));
            stop.put("along_km", round(at.along, 1));
            stop.put("detour_km", at.detour);
            stop.put("arrival_soc", Math.round(arrival));
            stop.put("depart_soc", Math.round(depart));
            stop.put("charge_minutes", minutes);
            stop.put("cost_eur", cost);
            stop.put("available_points", at.st.get("available_points"));
            stop.put("points", at.st.get("points"));
            stop.put("idx", at.idx);
            stops.add(stop);
            minSoc = Math.min(minSoc, arrival);
            chargeMinutes += minutes;
            detours += at.detour;
            soc = depart - car.socFor(at.detour / 2);
            pos = at.along;
        }
        double arrivalSoc = soc - car.socFor(total - pos);
        minSoc = Math.min(minSoc, arrivalSoc);
        double distance = total + detours;
        int drive = (int) Math.round(distance / car.speed * 60);
        long arrivalRange = Math.round(arrivalSoc / 100 * car.battery / car.kwhPerKm);

        List<Object> geometry = new ArrayList<>(), energy = new ArrayList<>();
        double ascent = 0;
        for (int i = 0; i < geo.size(); i++) {
            geometry.add(List.of(geo.get(i)[0], geo.get(i)[1]));
            energy.add(round(cum[i] * car.kwhPerKm, 2));
            if (i > 0) ascent += Math.max(0, elevation(geo.get(i)) - elevation(geo.get(i - 1)));
        }
        boolean highway = !car.avoid.contains("highways") && total > 30;
        boolean toll = highway && !car.avoid.contains("tolls") && total > 50;
        List<Object> tags = new ArrayList<>();
        if (toll) tags.add("διόδια");
        if (car.avoid.contains("tolls")) tags.add("χωρίς διόδια");
        if (highway) tags.add("αυτοκινητόδρομος");
        if (car.avoid.contains("highways")) tags.add("χωρίς αυτοκινητόδρομους");
        if (ferry) tags.add("πλοίο");
        if (car.avoid.contains("ferries")) tags.add("χωρίς πλοία");
        String id = "r" + Integer.toHexString(key.hashCode());
        shapes.put(id, new Object[]{geo, cum, highway});

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("distance_km", round(distance, 1));
        r.put("drive_minutes", drive);
        r.put("charge_minutes", chargeMinutes);
        r.put("total_minutes", drive + chargeMinutes);
        r.put("arrival_soc", Math.round(arrivalSoc));
        r.put("range_km", arrivalRange);
        r.put("arrival_range_km", arrivalRange);
        r.put("min_soc", Math.round(minSoc));
        r.put("energy_kwh", round(distance * car.kwhPerKm, 1));
        r.put("consumption_kwh_100km", round(car.kwhPerKm * 100, 1));
        r.put("ascent_m", Math.round(ascent));
        r.put("has_toll", toll);
        r.put("has_highway", highway);
        r.put("has_ferry", ferry);
        r.put("label", label);
        r.put("tags", tags);
        r.put("disclaimer", "Εκτίμηση σε ευθεία γραμμή με τη δηλωμένη κατανάλωση");
        r.put("attribution", "Δοκιμαστικός διακομιστής (stubs)");
        r.put("route_id", id);
        r.put("geometry", geometry);
        r.put("energy", energy);
        if ("1".equals(q.get("steps"))) r.put("maneuvers", maneuvers(geo, cum, wpIdx, forced, car.speed));
        r.put("stops", stops);
        return r;
    }

    /** Start, one turn at each waypoint (by the change of bearing), and the destination. */
    private static List<Object> maneuvers(List<double[]> geo, double[] cum, List<Integer> wpIdx, List<Stop> stops, double speed) {
        String[] compass = {"βόρεια", "βορειοανατολικά", "ανατολικά", "νοτιοανατολικά", "νότια", "νοτιοδυτικά", "δυτικά", "βορειοδυτικά"};
        List<Object> out = new ArrayList<>();
        int last = geo.size() - 1;
        for (int w = 0; w < wpIdx.size(); w++) {
            int i = wpIdx.get(w);
            int type;
            String text;
            if (i == 0) {
                type = 1;
                text = "Κατευθυνθείτε " + compass[(int) Math.round(bearing(geo.get(0), geo.get(1)) / 45) % 8];
            } else if (i == last) {
                type = 4;
                text = "Φτάσατε στον προορισμό σας";
            } else {
                double turn = (bearing(geo.get(i), geo.get(i + 1)) - bearing(geo.get(i - 1), geo.get(i)) + 540) % 360 - 180;
                double a = Math.abs(turn);
                boolean right = turn > 0;
                type = a < 20 ? 8 : a < 60 ? (right ? 9 : 16) : a < 150 ? (right ? 10 : 15) : (right ? 11 : 14);
                text = a < 20 ? "Συνεχίστε ευθεία" : (a < 60 ? "Κρατήστε " : a < 150 ? "Στρίψτε " : "Στρίψτε απότομα ")
                        + (right ? "δεξιά" : "αριστερά");
                for (Stop s : stops) if (s.idx == i) text += " μετά τη στάση φόρτισης " + s.st.get("name");
            }
            double length = w + 1 < wpIdx.size() ? cum[wpIdx.get(w + 1)] - cum[i] : 0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", type);
            m.put("text", text);
            m.put("alert", "Σε λίγο: " + text);
            m.put("pre", text);
            m.put("post", length > 0 ? String.format(new Locale("el"), "Συνεχίστε για %.1f χλμ", length) : "");
            m.put("street", "");
            m.put("length_km", round(length, 2));
            m.put("seconds", Math.round(length / speed * 3600));
            m.put("idx", i);
            out.add(m);
        }
        return out;
    }

    private static int index(double[] cum, double km) {
        for (int i = 0; i < cum.length; i++) if (cum[i] >= km) return i;
        return cum.length - 1;
    }

    /** Crete is reached from the mainland by ferry only. */
    private static boolean island(double[] p) {
        return p[0] < 35.8 && p[1] > 23.4 && p[1] < 26.4;
    }

    /** A smooth made-up terrain, metres, for the ascent. */
    private static double elevation(double[] p) {
        return 400 + 350 * Math.sin(p[0] * 3.1) * Math.cos(p[1] * 2.3);
    }

    static double[] point(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double num(Map<String, String> q, String k, double fallback) {
        try {
            return q.containsKey(k) ? Double.parseDouble(q.get(k)) : fallback;
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad " + k + ": " + q.get(k));
        }
    }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double bearing(double[] a, double[] b) {
        double la = Math.toRadians(a[0]), lb = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dl) * Math.cos(lb), x = Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }
}
