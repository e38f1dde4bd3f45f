// Part of the stand-in for Google Play services' map renderer (see PlayServices.java): the camera
// geometry. It stands in for the renderer's CameraUpdateFactory delegate
// (ICameraUpdateFactoryDelegate: the updates that CameraUpdateFactory builds) and for the
// Projection delegate (IProjectionDelegate). The map is spherical Mercator, 256 dp wide at zoom 0;
// the camera target sits at the centre of the view less the map's padding. Tilt and bearing are
// kept in the camera position but the projection is always north up and flat.
package stubs.gms;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;

final class Camera {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double MAX_LAT = 85.05112878;

    /** What a CameraUpdate holds: the new camera position, worked out from the map as it is then. */
    interface Update {
        CameraPosition apply(Frame frame);
    }

    /** The camera as seen through a view of w x h pixels with the map's padding (left, top, right, bottom). */
    static final class Frame {
        final CameraPosition camera;
        final int w;
        final int h;
        final int[] padding;
        final float density;

        Frame(CameraPosition camera, int w, int h, int[] padding, float density) {
            this.camera = camera;
            this.w = w;
            this.h = h;
            this.padding = padding.clone();
            this.density = density;
        }

        /** Pixels per world width at the given zoom. */
        double scale(double zoom) {
            return 256 * density * Math.pow(2, zoom);
        }

        double centreX() {
            return padding[0] + (w - padding[0] - padding[2]) / 2.0;
        }

        double centreY() {
            return padding[1] + (h - padding[1] - padding[3]) / 2.0;
        }

        Point toScreen(LatLng p) {
            double dx = x(p) - x(camera.target);
            if (dx > 0.5) dx -= 1;
            if (dx < -0.5) dx += 1;
            double s = scale(camera.zoom);
            return new Point((int) Math.round(centreX() + dx * s), (int) Math.round(centreY() + (y(p) - y(camera.target)) * s));
        }

        LatLng fromScreen(double px, double py) {
            double s = scale(camera.zoom);
            return latLng(x(camera.target) + (px - centreX()) / s, y(camera.target) + (py - centreY()) / s);
        }

        VisibleRegion visibleRegion() {
            LatLng nearLeft = fromScreen(0, h);
            LatLng nearRight = fromScreen(w, h);
            LatLng farLeft = fromScreen(0, 0);
            LatLng farRight = fromScreen(w, 0);
            LatLngBounds bounds = w >= scale(camera.zoom)
                    ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 180))
                    : new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude), new LatLng(farRight.latitude, nearRight.longitude));
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
        }

        /**
         * The camera at the zoom that shows the bounds in a box of roomX x roomY pixels (at least
         * one) centred on the camera target.
         */
        CameraPosition fit(LatLngBounds bounds, double roomX, double roomY) {
            double x1 = x(bounds.southwest);
            double x2 = x(bounds.northeast);
            if (x2 < x1) x2 += 1;
            double y1 = y(bounds.northeast);
            double y2 = y(bounds.southwest);
            double zoomX = Math.max(1, roomX) / ((x2 - x1) * scale(0));
            double zoomY = Math.max(1, roomY) / ((y2 - y1) * scale(0));
            return position(latLng((x1 + x2) / 2, (y1 + y2) / 2), Math.log(Math.min(zoomX, zoomY)) / Math.log(2));
        }

        CameraPosition position(LatLng target, double zoom) {
            return new CameraPosition(target, (float) zoom, camera.tilt, camera.bearing);
        }
    }

    /** A camera position the map can take: zoom within its range, target within Mercator's latitudes. */
    static CameraPosition clamp(CameraPosition p) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.target.latitude));
        return new CameraPosition(new LatLng(lat, p.target.longitude), zoom, p.tilt, p.bearing);
    }

    static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double lon = x * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
        return new LatLng(lat, lon);
    }

    /** Stands in for ICameraUpdateFactoryDelegate: each update is an Update, wrapped as the library expects. */
    static final class Factory extends Remote {
        Factory() {
            super(ICameraUpdateFactoryDelegate.class);
        }

        @Override
        Object call(Method m, Object[] a) {
            Update u;
            switch (m.getName()) {
                case "newCameraPosition": u = f -> (CameraPosition) a[0]; break;
                case "newLatLng": u = f -> f.position((LatLng) a[0], f.camera.zoom); break;
                case "newLatLngZoom": u = f -> f.position((LatLng) a[0], (Float) a[1]); break;
                case "newLatLngBounds": { // in the view less the map's padding and the given padding
                    int pad = 2 * (Integer) a[1];
                    u = f -> f.fit((LatLngBounds) a[0], f.w - f.padding[0] - f.padding[2] - pad, f.h - f.padding[1] - f.padding[3] - pad);
                    break;
                }
                case "newLatLngBoundsWithSize": { // in a box of the given size less the given padding
                    int pad = 2 * (Integer) a[3];
                    u = f -> f.fit((LatLngBounds) a[0], (Integer) a[1] - pad, (Integer) a[2] - pad);
                    break;
                }
                case "scrollBy":
                    u = f -> f.position(f.fromScreen(f.centreX() + (Float) a[0], f.centreY() + (Float) a[1]), f.camera.zoom);
                    break;
                case "zoomTo": u = f -> f.position(f.camera.target, (Float) a[0]); break;
                default: return NONE;
            }
            return ObjectWrapper.wrap(u);
        }
    }

    /** Stands in for IProjectionDelegate: a snapshot of the camera and view size when getProjection() was called. */
    static final class Projection extends Remote {
        private final Frame frame;

        Projection(Frame frame) {
            super(IProjectionDelegate.class);
            this.frame = frame;
        }

        @Override
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "toScreenLocation":
                case "toScreenLocationWithAltitude":
                    return ObjectWrapper.wrap(frame.toScreen((LatLng) a[0]));
                case "fromScreenLocation": {
                    Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return frame.fromScreen(p.x, p.y);
                }
                case "getVisibleRegion": return frame.visibleRegion();
                default: return NONE;
            }
        }
    }
}
