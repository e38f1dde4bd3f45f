// Part of the stand-in for Google Play services' map renderer (see PlayServices.java). On a device,
// play-services-maps 19.0.0 finds the renderer through com.google.android.gms.maps.internal.zzcc,
// which loads it from Google Play services and hands back its creator (ICreator, obfuscated zzf).
// This Robolectric shadow of that lookup hands back an in-memory creator instead, or throws
// GooglePlayServicesNotAvailableException while PlayServices says Play services are missing.
// The creator makes the stand-ins for the MapView delegate (IMapViewDelegate, delivering a
// StandInMap through getMapAsync), the CameraUpdateFactory delegate (Camera.Factory) and the
// BitmapDescriptorFactory delegate (obfuscated internal.maps.zzi: the descriptor wraps what it was
// made from).
package stubs.gms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

@Implements(className = "com.google.android.gms.maps.internal.zzcc")
public final class ShadowMapsCreator {
    @Implementation
    public static zzf zza(Context context, MapsInitializer.Renderer preferred) throws GooglePlayServicesNotAvailableException {
        if (!PlayServices.isPresent()) throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        return (zzf) new Creator().self;
    }

    /** Stands in for ICreator (zzf). */
    private static final class Creator extends Remote {
        Creator() {
            super(zzf.class);
        }

        @Override
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "zzd": return 2; // the renderer in use: LATEST
                case "zze": return new Camera.Factory().self; // CameraUpdateFactory's delegate
                case "zzg": // a MapView's delegate
                    return new MapViewDelegate((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]), (GoogleMapOptions) a[1]).self;
                case "zzj": return new Bitmaps().self; // BitmapDescriptorFactory's delegate
                case "zzk": case "zzl": case "zzm": return null; // initialisation
                default: return NONE;
            }
        }
    }

    /** Stands in for IMapViewDelegate: one StandInMap, handed out through getMapAsync on the main looper. */
    private static final class MapViewDelegate extends Remote {
        private final StandInMap map;

        MapViewDelegate(Context context, GoogleMapOptions options) {
            super(IMapViewDelegate.class);
            map = new StandInMap(context, options);
            PlayServices.add(map);
        }

        @Override
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "getView": return ObjectWrapper.wrap(map.view);
                case "getMap": return map.self;
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> {
                        fire(a[0], m.getParameterTypes()[0], "zzb", map.self); // OnMapReadyCallback
                        map.ready();
                    });
                    return null;
                case "onCreate": case "onStart": case "onResume": case "onPause": case "onStop": case "onDestroy":
                case "onLowMemory": case "onSaveInstanceState": case "onEnterAmbient": case "onExitAmbient":
                    return null;
                default: return NONE;
            }
        }
    }

    /** Stands in for BitmapDescriptorFactory's delegate; see StandInMap.icon for what each descriptor wraps. */
    private static final class Bitmaps extends Remote {
        Bitmaps() {
            super(com.google.android.gms.internal.maps.zzi.class);
        }

        @Override
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "zzg": // fromBitmap
                case "zzk": // fromResource
                    return ObjectWrapper.wrap(a[0]);
                default: return NONE;
            }
        }
    }
}
