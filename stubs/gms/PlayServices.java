// Stand-in for the host program Google Play services, as far as the app's Google map needs it:
// availability and the map renderer. Google Play services is not on these machines, so under
// Robolectric (src/test/resources/robolectric.properties registers the shadows) this answers
// GoogleApiAvailability / GooglePlayServicesUtil(Light).isGooglePlayServicesAvailable with SUCCESS,
// and ShadowMapsCreator hands play-services-maps an in-memory renderer, so that MapView.getMapAsync
// delivers a real GoogleMap on a StandInMap. It draws nothing.
// For tests: setPresent(false) makes Play services missing (SERVICE_MISSING; a MapView then shows
// the library's own "Play services missing" message and never delivers its map), setMapLoads(false)
// keeps maps from ever finishing loading, lastMap()/StandInMap.of(googleMap) reach the maps,
// settle() runs the main looper until clustering and rendering have finished. Each test starts
// with Play services present and loading maps.
package stubs.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@Implements(GooglePlayServicesUtilLight.class)
public final class PlayServices {
    /** Counts every change to the stand-in maps' contents and cameras; settle() watches it. */
    static volatile int changes;
    /**
     * The state below belongs to one test: Robolectric keeps this class between the tests of a
     * sandbox, and each test has its own Application, so a new Application starts it afresh.
     */
    private static Object owner;
    private static boolean present;
    private static boolean mapLoads;
    private static StandInMap lastMap;

    private PlayServices() {
    }

    private static synchronized void own() {
        Object app = RuntimeEnvironment.getApplication();
        if (owner == app) return;
        owner = app;
        present = true;
        mapLoads = true;
        lastMap = null;
    }

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return isPresent() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    // ---- for tests ----

    /** Play services present (the default) or missing, for this test. */
    public static synchronized void setPresent(boolean on) {
        own();
        present = on;
    }

    public static synchronized boolean isPresent() {
        own();
        return present;
    }

    /** With false, maps made from now on are delivered but never finish loading (no map-loaded callback, no first camera idle). */
    public static synchronized void setMapLoads(boolean on) {
        own();
        mapLoads = on;
    }

    static synchronized boolean mapLoads() {
        own();
        return mapLoads;
    }

    static synchronized void add(StandInMap map) {
        own();
        lastMap = map;
    }

    /** The map of the MapView created last in this test. */
    public static synchronized StandInMap lastMap() {
        own();
        if (lastMap == null) throw new IllegalStateException("no MapView has made a map in this test");
        return lastMap;
    }

    /**
     * Runs the main looper, moving its clock on in 16 ms steps, until the maps have not changed for
     * 100 ms (so that clustering on background threads and its marker animations have finished),
     * at most 5 s.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        int seen = -1;
        int calm = 0;
        while (calm < 6 && System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            int now = changes;
            calm = now == seen && ShadowLooper.shadowMainLooper().isIdle() ? calm + 1 : 0;
            seen = now;
        }
    }
}
