// Stand-in for the network: while tests or the start command run, the app's servers at
// https://*.example/... (its URLs stay as written) are reached on this machine, at the stand-in
// server (stubs/StubServer.java). One URL stream handler factory per JVM sends http and https
// URLs whose host ends in ".example" to http://127.0.0.1:<port>/<same path and query>, with the
// asked host in the X-Stubs-Host header; every other URL keeps the JDK's own handler.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class StubNetwork extends URLStreamHandler {
    static final String HOST_HEADER = "X-Stubs-Host";
    /** URLs made before the factory is set keep the JDK's handler, which URLs made on them inherit. */
    private final URL jdkHttp;
    private final URL jdkHttps;
    private final int port;

    private StubNetwork(int port) throws IOException {
        this.port = port;
        jdkHttp = new URL("http://127.0.0.1/");
        jdkHttps = new URL("https://127.0.0.1/");
    }

    /**
     * Installs the routing once per JVM. Robolectric loads this class again in each sandbox, so
     * the guard is a system property, which all class loaders share.
     */
    static void install(int port) {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubs.network") != null) return;
            try {
                StubNetwork handler = new StubNetwork(port);
                URL.setURLStreamHandlerFactory(p ->
                        p.equalsIgnoreCase("http") || p.equalsIgnoreCase("https") ? handler : null);
                System.setProperty("stubs.network", "127.0.0.1:" + port);
            } catch (Error | IOException e) {
                // Another factory is already set: the .example hosts cannot be routed here.
                System.setProperty("stubs.network", "unavailable: " + e);
                System.err.println("stubs: cannot route *.example: " + e);
            }
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return openConnection(u, null);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        String host = u.getHost().toLowerCase();
        URL target;
        if (host.endsWith(".example")) {
            String file = u.getFile().isEmpty() ? "/" : u.getFile();
            target = new URL(jdkHttp, "http://127.0.0.1:" + port + file);
            proxy = Proxy.NO_PROXY;
        } else {
            target = new URL(u.getProtocol().equalsIgnoreCase("https") ? jdkHttps : jdkHttp, u.toExternalForm());
        }
        URLConnection c = proxy == null ? target.openConnection() : target.openConnection(proxy);
        if (host.endsWith(".example")) c.setRequestProperty(HOST_HEADER, host);
        return c;
    }

    /** No name look-up for URL.equals/hashCode: the .example hosts have no address. */
    @Override
    protected InetAddress getHostAddress(URL u) {
        return null;
    }
}
