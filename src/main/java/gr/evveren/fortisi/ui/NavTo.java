/*
 * Starts a charging-route computation for a destination from a launching activity. go checks
 * location permission, shows a toast and moves the work to a background thread. There, run finds
 * the device position, reads the vehicle settings and the car's state of charge, and asks the
 * routing service for a route. When the first answer lists charging stops, a second request pins
 * them as via points. The result is parsed into a RoutePlan and RouteRequest, stored in NavHolder,
 * and NavigationActivity is started on the main thread; a static busy flag keeps a second
 * computation from starting while one is running.
 */
package gr.evveren.fortisi.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.charge.ChargingApiClient;
import app.charge.RouteOptions;
import app.charge.RoutePlan;
import app.charge.RouteRequest;
import kotlin.Pair;
import nav.NavHolder;

/**
 * Computes a charging route to a destination, hands it to NavHolder as the app's own route plan
 * and request, and opens NavigationActivity.
 */
public final class NavTo {

    /**
     * Base of the routing service; run appends /route and a query string to it.
     */
    private static final String API = "https://routing.example/fortisi/api/v1";
    /**
     * Endpoint that carSoc reads the car's state of charge from, authorised by a stored code sent
     * as the X-Code header.
     */
    private static final String CAR = "https://routing.example/charge/api/gac/summary";
    /**
     * Set while a computation is in flight; volatile because the worker thread clears it while the
     * UI thread reads it.
     */
    private static volatile boolean busy;

    private NavTo() {
    }

    /**
     * Returns false only when neither location permission is granted or setup throws; a call made
     * while a route is already being computed returns true without starting another.
     */
    public static boolean go(Activity activity, double lat, double lon, String name) {
        try {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // A repeat tap while busy is reported as handled, so the caller does not read it as a
            // permission failure.
            if (busy) return true;
            busy = true;
            Toast.makeText(activity, "\u03a5\u03c0\u03bf\u03bb\u03bf\u03b3\u03b9\u03c3\u03bc\u03cc\u03c2 \u03b4\u03b9\u03b1\u03b4\u03c1\u03bf\u03bc\u03ae\u03c2 \u03c0\u03c1\u03bf\u03c2 "
                    + (name == null ? "\u03c4\u03bf\u03bd \u03c3\u03c4\u03b1\u03b8\u03bc\u03cc" : name) + "\u2026", Toast.LENGTH_SHORT).show();
            // The application context outlives the activity, so the worker can still show toasts
            // and start the next screen after the caller finishes.
            Context app = activity.getApplicationContext();
            new Thread(() -> {
                String error = null;
                try {
                    run(activity, app, lat, lon, name == null ? "" : name);
                } catch (Throwable exc) {
                    // Unwraps InvocationTargetException so the logged and shown error is the
                    // underlying cause rather than the wrapper.
                    Throwable cause = exc instanceof InvocationTargetException && exc.getCause() != null
                            ? exc.getCause() : exc;
                    Log.e("FortisiNavTo", "route failed", cause);
                    error = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
                } finally {
                    // Cleared in finally, so a failed computation does not block later calls.
                    busy = false;
                }
                String message = error;
                if (message != null) {
                    // Toasts must be shown on the main looper, hence the post from the worker
                    // thread; nothing is shown on success.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app,
                            "\u0394\u03b5\u03bd \u03c5\u03c0\u03bf\u03bb\u03bf\u03b3\u03af\u03c3\u03c4\u03b7\u03ba\u03b5 \u03b4\u03b9\u03b1\u03b4\u03c1\u03bf\u03bc\u03ae: " + message, Toast.LENGTH_LONG).show());
                }
            }, "fortisi-navto").start();
            return true;
        } catch (Throwable ignored) {
            // Reached when setup fails before the thread starts, so the flag is reset here.
            busy = false;
            return false;
        }
    }

    /**
     * Runs on the worker thread and blocks on location and network calls; any exception propagates
     * to go's handler, which turns it into the error toast.
     */
    private static void run(Activity activity, Context app, double lat, double lon, String name) throws Exception {
        Location here = location(app);
        if (here == null) throw new Exception("\u03b4\u03b5\u03bd \u03b2\u03c1\u03ad\u03b8\u03b7\u03ba\u03b5 \u03b7 \u03b8\u03ad\u03c3\u03b7 \u03c3\u03bf\u03c5");

        SharedPreferences vehicle = app.getSharedPreferences("fortisi_vehicle", Context.MODE_PRIVATE);
        // Unset or non-positive settings fall back through pos, e.g. a stored 0 battery size
        // becomes 60 kWh and a missing consumption becomes 18.
        double batteryKwh = pos(vehicle.getFloat("battery_kwh", 0f), 60);
        double consumption = pos(vehicle.getFloat("consumption", 0f), 18);
        double maxDc = pos(vehicle.getFloat("max_dc_kw", 0f), 100);
        // May block on a network request; yields 80 when no car code is stored or the lookup
        // fails.
        int socStart = carSoc(app);

        // Locale.US keeps the decimal point as '.', so a coordinate pair stays like 37.9,23.7 on
        // devices whose locale uses a decimal comma.
        String query = String.format(Locale.US,
                "?from=%f,%f&to=%f,%f&battery_kwh=%s&soc=%d"
                        + "&consumption=%s&car_kw=%s&min_kw=%d&mass_kg=%s&steps=1",
                here.getLatitude(), here.getLongitude(), lat, lon,
                batteryKwh, socStart, consumption, maxDc, 50, 1800.0);

        // First pass: plans the route and lets the service choose the charging stops.
        JSONObject data = first(get(API + "/route" + query));

        List<double[]> planned = new ArrayList<>();
        JSONArray stops = data.optJSONArray("stops");
        // Stops are joined as lat,lon;lat,lon and sent URL-encoded as via points in a second
        // request, so the final route passes through them; planned keeps the same points for the
        // RouteRequest.
        if (stops != null && stops.length() > 0) {
            StringBuilder via = new StringBuilder();
            for (int i = 0; i < stops.length(); i++) {
                JSONObject stop = stops.getJSONObject(i);
                planned.add(new double[]{stop.optDouble("lat"), stop.optDouble("lon")});
                if (i > 0) via.append(';');
                via.append(String.format(Locale.US, "%f,%f", stop.optDouble("lat"), stop.optDouble("lon")));
            }
            data = first(get(API + "/route" + query
                    + "&via=" + URLEncoder.encode(via.toString(), "UTF-8")));
        }

        // Builds the app's route plan and request objects.
        RoutePlan plan = ChargingApiClient.INSTANCE.parseRoute(data);

        Pair<Double, Double> fromPoint = new Pair<>(here.getLatitude(), here.getLongitude());
        Pair<Double, Double> toPoint = new Pair<>(lat, lon);
        List<Pair<Double, Double>> stopPoints = new ArrayList<>();
        for (double[] plannedStop : planned) stopPoints.add(new Pair<>(plannedStop[0], plannedStop[1]));

        RouteOptions options = new RouteOptions(false, false, false, false);
        // The values mirror the query parameters.
        RouteRequest request = new RouteRequest(fromPoint, toPoint, batteryKwh, socStart, consumption,
                maxDc, 50, 1800.0, options, stopPoints, true);

        // NavHolder is a static hand-off that the activity started below receives its data
        // through, so these fields are set before the intent is posted.
        NavHolder.request = request;
        NavHolder.plan = plan;
        NavHolder.destinationName = name;

        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent().setClassName(activity, "gr.evveren.fortisi.ui.NavigationActivity");
            // If the caller is finishing or destroyed, the application context starts the
            // activity, which needs FLAG_ACTIVITY_NEW_TASK outside an activity.
            if (activity.isFinishing() || activity.isDestroyed()) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (activity.isFinishing() || activity.isDestroyed() ? app : activity).startActivity(intent);
        });
    }

    /**
     * Prefers the newest last-known fix across enabled providers. If that fix is older than two
     * minutes and the API level is 30 or higher, asks for a current fix and waits up to 10
     * seconds. Otherwise it returns the stale fix, or null when there is none.
     */
    @SuppressWarnings("MissingPermission")
    private static Location location(Context app) throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                // A provider that throws SecurityException is skipped rather than failing the
                // whole lookup.
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            } catch (SecurityException ignored) {
            }
        }
        if (best != null && System.currentTimeMillis() - best.getTime() < 120000L) return best;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location[] fix = new Location[1];
            CountDownLatch done = new CountDownLatch(1);
            // The callback runs on the main executor while this worker waits on the latch; a null
            // value or a timeout leaves fix[0] null, and the stale fix is returned.
            manager.getCurrentLocation(provider, null, app.getMainExecutor(), value -> {
                fix[0] = value;
                done.countDown();
            });
            done.await(10, TimeUnit.SECONDS);
            if (fix[0] != null) return fix[0];
        }
        return best;
    }

    private static int carSoc(Context app) {
        try {
            SharedPreferences car = app.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE);
            String code = car.getString("code", null);
            // 80 is the state of charge used on every failure path: no code, non-200 status,
            // missing field or exception.
            if (code == null || code.trim().isEmpty()) return 80;
            HttpURLConnection connection = (HttpURLConnection) new URL(CAR).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("X-Code", code.trim());
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return 80;
            double soc = new JSONObject(read(connection.getInputStream())).optDouble("soc");
            // A missing soc field gives NaN from optDouble and maps to 80; otherwise the value is
            // rounded, e.g. 63.6 becomes 64.
            return Double.isNaN(soc) ? 80 : (int) Math.round(soc);
        } catch (Exception ignored) {
            return 80;
        }
    }

    /**
     * Accepts a body with a routes array, taking its first entry, or a single route object
     * returned unchanged when routes is absent or empty.
     */
    private static JSONObject first(String json) throws Exception {
        JSONObject body = new JSONObject(json);
        JSONArray routes = body.optJSONArray("routes");
        return routes != null && routes.length() > 0 ? routes.getJSONObject(0) : body;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "FortisiElladas/3.1.4");
        int status = connection.getResponseCode();
        // Error responses are read from the error stream; when that body is JSON with a detail
        // field, detail becomes the exception message, else the message is HTTP followed by the
        // status.
        String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
        if (status >= 400) {
            String detail = "HTTP " + status;
            try {
                detail = new JSONObject(body).optString("detail", detail);
            } catch (Exception ignored) {
            }
            throw new Exception(detail);
        }
        return body;
    }

    private static String read(InputStream stream) throws Exception {
        // A null stream, as getErrorStream can return, reads as an empty string.
        if (stream == null) return "";
        try (InputStream input = stream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = input.read(buffer)) > 0) output.write(buffer, 0, read);
            return output.toString("UTF-8");
        }
    }

    /**
     * Treats zero or negative stored values as unset.
     */
    private static double pos(float value, double fallback) {
        return value > 0 ? value : fallback;
    }
}
