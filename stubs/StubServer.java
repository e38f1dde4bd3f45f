// Stand-in for the app's servers: the entry point that tests and the start command call.
// StubServer.start() runs the stand-in server (stubs/Backend.java) on 127.0.0.1 at a free port
// once per JVM, and routes the app's https://*.example URLs to it (stubs/StubNetwork.java). Its
// methods change the server's data at run time; main(String[]) runs the server alone.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class StubServer {
    private static StubServer instance;
    private final int port;

    private StubServer(int port) {
        this.port = port;
    }

    /**
     * Starts the server once per JVM (or finds the one running: the system property
     * "stubs.port" holds its port, so that Robolectric's sandboxes share it), routes the .example
     * hosts to it, and returns a handle on it.
     */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        synchronized (System.getProperties()) {
            String running = System.getProperty("stubs.port");
            int port;
            if (running != null) {
                port = Integer.parseInt(running);
            } else {
                // Made on a daemon thread, the server's own threads are daemons too, so they never
                // keep the JVM alive once the tests or the app are done.
                Object[] made = new Object[1];
                Thread t = new Thread(() -> {
                    try {
                        made[0] = new Backend(dataDir(), 0).server.getAddress().getPort();
                    } catch (IOException e) {
                        made[0] = e;
                    }
                }, "stubs-start");
                t.setDaemon(true);
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (!(made[0] instanceof Integer)) throw new IllegalStateException("stubs: cannot start the server: " + made[0]);
                port = (Integer) made[0];
                System.setProperty("stubs.port", String.valueOf(port));
            }
            StubNetwork.install(port);
            instance = new StubServer(port);
        }
        return instance;
    }

    /** Runs the server alone: port from the first argument, else the property stubs.port, else 8099. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", 8099);
        File dir = dataDir();
        Backend b = new Backend(dir, port);
        System.out.println("stubs: serving " + dir.getAbsolutePath() + " on http://127.0.0.1:" + b.server.getAddress().getPort());
    }

    /** The property stubs.data, else stubs/data under the working directory or the project. */
    static File dataDir() {
        String p = System.getProperty("stubs.data");
        if (p != null) return new File(p);
        File here = new File("stubs/data");
        if (here.isDirectory()) return here;
        try {
            // target/test-classes -> the project's stubs/data
            File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/data");
        } catch (Exception e) {
            return here;
        }
    }

    /** Adds a station (JSON in the stations.json form), or replaces the one with its id: a new revision. */
    public StubServer addStation(String stationJson) {
        call("POST", "station", "", stationJson);
        return this;
    }

    /** Sets an EVSE's live status (AVAILABLE, CHARGING, OUTOFORDER, ...): a new ETag, same revision. */
    public StubServer setEvseStatus(String stationId, String evseId, String status) {
        call("POST", "evse", "station=" + enc(stationId) + "&evse=" + enc(evseId) + "&status=" + enc(status), null);
        return this;
    }

    /** The published version that downloads.example serves. */
    public StubServer setVersion(String version, int versionCode) {
        call("POST", "version", "", Json.write(Map.of("version", version, "versionCode", versionCode)));
        return this;
    }

    /** Sets the car kept for a code (JSON in the cars.json form), or removes it when carJson is null. */
    public StubServer setCar(String code, String carJson) {
        call("POST", "car", "code=" + enc(code), carJson);
        return this;
    }

    /** Every path starting with pathPrefix answers the given HTTP status (0 ends that). */
    public StubServer fail(String pathPrefix, int status) {
        call("POST", "fail", "path=" + enc(pathPrefix) + "&status=" + status, null);
        return this;
    }

    /** Reads the data files again (a new revision), forgets watches and routes, ends forced failures. */
    public StubServer reset() {
        call("POST", "reset", "", null);
        return this;
    }

    /** The current ETag, quotes included. */
    public String etag() {
        return Json.str(Json.obj(Json.parse(call("GET", "state", "", null))).get("etag"), null);
    }

    /** The control paths go over HTTP, so a handle in any class loader reaches the one server. */
    private String call(String method, String what, String query, String body) {
        try {
            URL url = new URL("http://127.0.0.1:" + port + "/_stubs/" + what + (query.isEmpty() ? "" : "?" + query));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != 200) throw new IllegalStateException("stubs: " + method + " " + what + ": HTTP " + code + " " + text);
            return text;
        } catch (IOException e) {
            throw new IllegalStateException("stubs: " + method + " " + what, e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
