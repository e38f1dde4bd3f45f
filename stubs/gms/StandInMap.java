// Part of the stand-in for Google Play services' map renderer (see PlayServices.java): the map
// behind a com.google.android.gms.maps.GoogleMap. It stands in for play-services-maps 19.0.0's
// IGoogleMapDelegate and IUiSettingsDelegate and keeps everything in memory: markers, polylines,
// camera, padding, map type, layers, UI settings, the my-location layer and the listeners.
// It draws nothing. Like the real map it tells the camera listeners of each camera change (moved,
// then idle on the main looper), reports itself loaded once its first map is handed out, and on a
// marker tap that no listener takes shows the marker's info window and moves the camera to it.
// The public methods below are for tests: they read the map and play the user's part.
package stubs.gms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.gms.MapObjects.MarkerObject;
import stubs.gms.MapObjects.PolylineObject;

public final class StandInMap extends Remote {
    /** A listener the library registered, with the interface it was handed over as. */
    private static final class Listener {
        final Class<?> type;
        final Object target;

        Listener(Class<?> type, Object target) {
            this.type = type;
            this.target = target;
        }
    }

    private final Context context;
    final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Listener> listeners = new HashMap<>();
    private final List<Listener> animationCallbacks = new ArrayList<>();
    private final List<MarkerObject> markers = new ArrayList<>();
    private final List<PolylineObject> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean traffic;
    private boolean buildings = true;
    private boolean indoor = true;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean loaded;
    private boolean idlePending;
    private int nextId;

    StandInMap(Context context, GoogleMapOptions options) {
        super(IGoogleMapDelegate.class);
        this.context = context;
        view = new View(context);
        CameraPosition start = options == null ? null : options.getCamera();
        camera = Camera.clamp(start != null ? start : new CameraPosition(new LatLng(0, 0), Camera.MIN_ZOOM, 0, 0));
    }

    @Override
    Object call(Method m, Object[] a) {
        String name = m.getName();
        if ((name.startsWith("setOn") && name.endsWith("Listener")) || name.equals("setInfoWindowAdapter")) {
            if (a[0] == null) listeners.remove(name);
            else listeners.put(name, new Listener(m.getParameterTypes()[0], a[0]));
            return null;
        }
        switch (name) {
            case "setOnMapLoadedCallback":
                if (a[0] == null) listeners.remove(name);
                else listeners.put(name, new Listener(m.getParameterTypes()[0], a[0]));
                if (loaded) main.post(this::fireLoaded);
                return null;
            case "getCameraPosition": return camera;
            case "getProjection": return new Camera.Projection(frame()).self;
            case "getUiSettings": return uiSettings.self;
            case "getMaxZoomLevel": return Camera.MAX_ZOOM;
            case "getMinZoomLevel": return Camera.MIN_ZOOM;
            case "moveCamera":
            case "animateCamera":
                move(update(a[0]), GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                return null;
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback": {
                int last = a.length - 1;
                if (a[last] != null) animationCallbacks.add(new Listener(m.getParameterTypes()[last], a[last]));
                move(update(a[0]), GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                return null;
            }
            case "stopAnimation": return null;
            case "addMarker": {
                MarkerObject marker = new MarkerObject(this, "m" + nextId++, (MarkerOptions) a[0]);
                markers.add(marker);
                changed();
                return marker.self;
            }
            case "addPolyline": {
                PolylineObject line = new PolylineObject(this, "pl" + nextId++, (PolylineOptions) a[0]);
                polylines.add(line);
                changed();
                return line.self;
            }
            case "clear":
                markers.clear();
                polylines.clear();
                changed();
                return null;
            case "getMapType": return mapType;
            case "setMapType": mapType = (Integer) a[0]; return null;
            case "isTrafficEnabled": return traffic;
            case "setTrafficEnabled": traffic = (Boolean) a[0]; return null;
            case "isBuildingsEnabled": return buildings;
            case "setBuildingsEnabled": buildings = (Boolean) a[0]; return null;
            case "isIndoorEnabled": return indoor;
            case "setIndoorEnabled": indoor = (Boolean) a[0]; return true;
            case "setMapStyle": return true;
            case "setPadding":
                for (int i = 0; i < 4; i++) padding[i] = (Integer) a[i];
                return null;
            case "setContentDescription": view.setContentDescription((String) a[0]); return null;
            case "isMyLocationEnabled": return myLocationEnabled;
            case "setMyLocationEnabled":
                // As on a device: the my-location layer needs a location permission.
                if ((Boolean) a[0]
                        && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
                }
                myLocationEnabled = (Boolean) a[0];
                return null;
            case "getMyLocation": return myLocationEnabled ? myLocation : null;
            case "onCreate": case "onStart": case "onResume": case "onPause": case "onStop": case "onDestroy":
            case "onLowMemory": case "onSaveInstanceState": case "onEnterAmbient": case "onExitAmbient":
                return null;
            case "useViewLifecycleWhenInFragment": return false;
            default: return NONE;
        }
    }

    // ---- what the renderer does on its own ----

    /** The camera and view as they are now; an unmeasured view counts as the whole screen. */
    Camera.Frame frame() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        return new Camera.Frame(camera, w, h, padding, dm.density);
    }

    private CameraPosition update(Object wrapped) {
        return ((Camera.Update) ObjectWrapper.unwrap((IObjectWrapper) wrapped)).apply(frame());
    }

    private void move(CameraPosition to, int reason) {
        tell("setOnCameraMoveStartedListener", reason);
        camera = Camera.clamp(to);
        changed();
        tell("setOnCameraMoveListener");
        idleSoon();
    }

    /** Camera idle follows on the main looper, once for all the changes made until then. */
    private void idleSoon() {
        if (idlePending) return;
        idlePending = true;
        main.post(() -> {
            idlePending = false;
            List<Listener> finished = new ArrayList<>(animationCallbacks);
            animationCallbacks.clear();
            for (Listener l : finished) fire(l.target, l.type, "zzc"); // CancelableCallback.onFinish
            tell("setOnCameraIdleListener");
        });
    }

    /** Called once the map has been handed out: it counts as loaded (unless PlayServices holds loading back). */
    void ready() {
        if (loaded || !PlayServices.mapLoads()) return;
        loaded = true;
        main.post(this::fireLoaded);
        idleSoon();
    }

    /** The loaded callback runs once, as on a device. */
    private void fireLoaded() {
        Listener l = listeners.remove("setOnMapLoadedCallback");
        if (l != null) fire(l.target, l.type, "zzb");
    }

    private Object tell(String setter, Object... args) {
        Listener l = listeners.get(setter);
        return l == null ? null : fire(l.target, l.type, "zzb", args);
    }

    void showInfoWindow(MarkerObject marker) {
        for (MarkerObject other : markers) other.infoWindowShown = false;
        marker.infoWindowShown = true;
    }

    void remove(Object object) {
        markers.remove(object);
        polylines.remove(object);
    }

    void changed() {
        PlayServices.changes++;
    }

    private MarkerObject find(Marker marker) {
        for (MarkerObject m : markers) if (m.id.equals(marker.getId())) return m;
        throw new IllegalArgumentException("marker " + marker.getId() + " is not on this map");
    }

    // ---- for tests ----

    /** The stand-in map behind a GoogleMap that the app holds. */
    public static StandInMap of(GoogleMap map) {
        for (Field f : GoogleMap.class.getDeclaredFields()) {
            if (f.getType() != IGoogleMapDelegate.class) continue;
            try {
                f.setAccessible(true);
                return (StandInMap) Proxy.getInvocationHandler(f.get(map));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("GoogleMap holds no IGoogleMapDelegate");
    }

    /** A GoogleMap on this map, as the app gets it. */
    public GoogleMap googleMap() {
        return new GoogleMap((IGoogleMapDelegate) self);
    }

    /** The markers on the map now, in the order they were added (hidden ones too: see Marker.isVisible()). */
    public List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        for (MarkerObject m : markers) list.add(new Marker((com.google.android.gms.internal.maps.zzah) m.self));
        return list;
    }

    public List<Polyline> polylines() {
        List<Polyline> list = new ArrayList<>();
        for (PolylineObject p : polylines) list.add(new Polyline((com.google.android.gms.internal.maps.zzap) p.self));
        return list;
    }

    /**
     * What the marker's icon was made from: the Bitmap of BitmapDescriptorFactory.fromBitmap, the
     * resource id (Integer) of fromResource; null when the marker was given no icon.
     */
    public Object icon(Marker marker) {
        IObjectWrapper icon = find(marker).icon;
        return icon == null ? null : ObjectWrapper.unwrap(icon);
    }

    /** Left, top, right, bottom, as last set with GoogleMap.setPadding. */
    public int[] padding() {
        return padding.clone();
    }

    /** A tap on the map at that point: closes the open info window, then the map-click listener. */
    public void click(LatLng point) {
        for (MarkerObject m : markers) {
            if (!m.infoWindowShown) continue;
            m.infoWindowShown = false;
            tell("setOnInfoWindowCloseListener", m.self);
        }
        tell("setOnMapClickListener", point);
    }

    /**
     * A tap on the marker. When the marker-click listener does not take it (returns false or is
     * not set), the map shows the marker's info window (if it has a title) and moves the camera to
     * it. Returns what the listener returned.
     */
    public boolean clickMarker(Marker marker) {
        MarkerObject m = find(marker);
        if (Boolean.TRUE.equals(tell("setOnMarkerClickListener", m.self))) return true;
        if (m.title != null) showInfoWindow(m);
        move(new CameraPosition(m.position, camera.zoom, camera.tilt, camera.bearing),
                GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION);
        return false;
    }

    /** A tap on the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        tell("setOnInfoWindowClickListener", find(marker).self);
    }

    /** A tap on the polyline; only clickable lines tell the listener, as on a device. */
    public void clickPolyline(Polyline polyline) {
        for (PolylineObject p : polylines) {
            if (!p.id.equals(polyline.getId())) continue;
            if (p.clickable) tell("setOnPolylineClickListener", p.self);
            return;
        }
        throw new IllegalArgumentException("polyline " + polyline.getId() + " is not on this map");
    }

    /**
     * The user moves the map by hand: camera-move-started with REASON_GESTURE, the camera moves by
     * the update (e.g. CameraUpdateFactory.scrollBy or zoomTo; null leaves it where it is), then
     * camera idle on the main looper.
     */
    public void gesture(CameraUpdate update) {
        move(update == null ? camera : update(update.zza()), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** A location fix from the device: the my-location layer reports it while it is enabled. */
    public void deliverMyLocation(Location location) {
        myLocation = location;
        if (myLocationEnabled) tell("setOnMyLocationChangeListener", ObjectWrapper.wrap(location));
    }

    /** Stands in for IUiSettingsDelegate: every switch is on until set. */
    private static final class UiSettings extends Remote {
        private static final String[] GESTURES = {
            "ScrollGesturesEnabled", "ZoomGesturesEnabled", "TiltGesturesEnabled", "RotateGesturesEnabled"};
        private final Map<String, Boolean> flags = new HashMap<>();

        UiSettings() {
            super(IUiSettingsDelegate.class);
        }

        @Override
        Object call(Method m, Object[] a) {
            String name = m.getName();
            if (name.equals("setAllGesturesEnabled")) {
                for (String g : GESTURES) flags.put(g, (Boolean) a[0]);
            } else if (name.startsWith("set")) {
                flags.put(name.substring(3), (Boolean) a[0]);
            } else if (name.startsWith("is")) {
                return flags.getOrDefault(name.substring(2), true);
            } else {
                return NONE;
            }
            return null;
        }
    }
}
