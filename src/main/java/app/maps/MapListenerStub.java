/*
 * Binder stub that receives map events from the maps service and routes each one to a single app
 * listener. Each constructor pairs a listener type with a service interface descriptor and a
 * numeric kind, and handleTransaction switches on that kind to cast the stored listener back to
 * the matching type. For every kind, only transaction code 1 is handled: the arguments are read
 * from the incoming parcel, the parcel is checked for leftover data, the listener logic runs, and
 * a no-exception reply is written. Several kinds act on app screens directly: they save locations,
 * select routes, leave navigation follow mode or close the place sheet.
 */
package app.maps;

import actions.MapAction;

import common.Preconditions;

import delegates.MarkerDelegate;
import delegates.ParcelUtils;
import delegates.PolylineDelegate;
import delegates.PolylineDelegateProxy;
import delegates.RemoteObjectStub;

import dynamic.ObjectWrapper;
import dynamic.WrappedObject;

import errors.RemoteRuntimeException;

import fragments.BaseFragment;

import ipc.StubBase;

import listeners.ActionListener;

import app.stations.GoogleMapDelegateProxy;

import mapmodel.Marker;

import mapwrapper.GoogleMapWrapper;

import remote.RemoteProxy;

import runtime.BooleanRef;
import runtime.NullChecks;

import app.map.MapCallback;
import app.map.MapFragment;
import app.map.MyLocationListener;
import app.map.PlaceSheet;
import app.map.RouteFragment;
import app.map.StationSelectListener;

import stations.StationRepository;

import android.content.Context;
import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.evveren.fortisi.FortisiApp;
import gr.evveren.fortisi.ui.NavigationActivity;

public final class MapListenerStub extends StubBase {
    // Selects which listener interface this stub serves
    public final int kind;
    /**
     * Listener for this stub's kind. It is stored untyped and cast in handleTransaction, so each
     * constructor must set the kind that matches the type it stores.
     */
    public final Object listener;

    /**
     * Map clicks use kind 9, which no case names, so they land in the default branch of
     * handleTransaction and read a LatLng.
     */
    public MapListenerStub(MapCallback mapCallback) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 2);
        this.kind = 9;
        this.listener = mapCallback;
    }

    public MapListenerStub(MapReadyCallback mapReadyCallback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 2);
        this.kind = 1;
        this.listener = mapReadyCallback;
    }

    public MapListenerStub(MarkerClickListener markerClickListener) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 2);
        this.kind = 0;
        this.listener = markerClickListener;
    }

    public MapListenerStub(InfoWindowClickListener infoWindowClickListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 2);
        this.kind = 2;
        this.listener = infoWindowClickListener;
    }

    /**
     * An ActionListener is served as a polyline click listener, and the clicked polyline's integer
     * tag selects a route.
     */
    public MapListenerStub(ActionListener actionListener) {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener", 2);
        this.kind = 6;
        this.listener = actionListener;
    }

    public MapListenerStub(MapLoadedCallback mapLoadedCallback) {
        super("com.google.android.gms.maps.internal.IOnMapLoadedCallback", 2);
        this.kind = 5;
        this.listener = mapLoadedCallback;
    }

    /**
     * Location changes save the fix and center the camera once, using the fragment, flag and map
     * held by the MyLocationListener.
     */
    public MapListenerStub(MyLocationListener myLocationListener) {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener", 2);
        this.kind = 4;
        this.listener = myLocationListener;
    }

    public MapListenerStub(InfoWindowLongClickListener infoWindowLongClickListener) {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener", 2);
        this.kind = 3;
        this.listener = infoWindowLongClickListener;
    }

    public MapListenerStub(CameraIdleListener cameraIdleListener) {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener", 2);
        this.kind = 8;
        this.listener = cameraIdleListener;
    }

    /**
     * A StationSelectListener is registered for camera-move-started events, where a gesture start
     * takes navigation out of follow mode.
     */
    public MapListenerStub(StationSelectListener stationSelectListener) {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener", 2);
        this.kind = 7;
        this.listener = stationSelectListener;
    }

    @Override
    public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2) {
        // num stays null unless a polyline tag turns out to be an Integer. mapDelegate stays null
        // when the map-ready call carries no binder.
        Integer num = null;
        GoogleMapDelegateProxy mapDelegate = null;
        boolean handled = false;
        Object listener = this.listener;
        switch (this.kind) {
            case 0:
                if (i == 1) {
                    // asInterface turns the marker binder into a MarkerDelegate, and a fresh
                    // Marker wraps it for the listener on every call.
                    MarkerDelegate markerDelegate = RemoteObjectStub.asInterface(parcel.readStrongBinder());
                    ParcelUtils.enforceNoDataAvail(parcel);
                    Marker marker = new Marker(markerDelegate);
                    // The listener's boolean is encoded as 1 or 0 and written after
                    // writeNoException, because the status must come first in the reply.
                    int onMarkerClick = ((MarkerClickListener) listener).onMarkerClick(marker) ? 1 : 0;
                    parcel2.writeNoException();
                    parcel2.writeInt(onMarkerClick);
                    handled = true;
                }
                return handled;
            case 1:
                if (i == 1) {
                    IBinder readStrongBinder = parcel.readStrongBinder();
                    if (readStrongBinder != null) {
                        // queryLocalInterface returns the object itself when the binder lives in
                        // this process; any other binder is wrapped in a forwarding proxy. A null
                        // binder leaves mapDelegate null, and the wrapper is still built around
                        // it.
                        IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                        mapDelegate = queryLocalInterface instanceof GoogleMapDelegateProxy ? (GoogleMapDelegateProxy) queryLocalInterface
                                : new GoogleMapDelegateProxy(readStrongBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 1);
                    }
                    ParcelUtils.enforceNoDataAvail(parcel);
                    GoogleMapWrapper googleMap = new GoogleMapWrapper(mapDelegate);
                    ((MapReadyCallback) listener).onMapReady(googleMap);
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 2:
                if (i == 1) {
                    Marker marker = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    ((InfoWindowClickListener) listener).onInfoWindowClick(marker);
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 3:
                if (i == 1) {
                    Marker marker = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    ((InfoWindowLongClickListener) listener).onInfoWindowLongClick(marker);
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 4:
                if (i == 1) {
                    // The location arrives as a wrapped object that is unwrapped and cast to
                    // Location. A null value fails the parameter check that follows.
                    WrappedObject wrappedLocation = ObjectWrapper.asInterface(parcel.readStrongBinder());
                    ParcelUtils.enforceNoDataAvail(parcel);
                    Location location = (Location) ObjectWrapper.unwrap(wrappedLocation);
                    MyLocationListener locationListener = (MyLocationListener) listener;
                    NullChecks.checkNotNullParameter(location, "loc");
                    BaseFragment mapFragment = (MapFragment) locationListener.fragment;
                    StationRepository repository = FortisiApp.repository;
                    // The fix is stored in memory and then persisted under last_location as a
                    // latitude,longitude string. For example, 1.5 and -2.25 become "1.5,-2.25".
                    // apply writes the preference asynchronously.
                    MapHelpers.locationStore().setLocation(location.getLatitude(), location.getLongitude());
                    Context context = mapFragment.requireContext();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    context.getSharedPreferences("fortisi", 0).edit()
                            .putString("last_location", latitude + "," + longitude).apply();
                    // centered belongs to the listener, so its value carries over from one
                    // location update to the next.
                    BooleanRef centered = (BooleanRef) locationListener.centered;
                    // Move the camera only on the first location fix
                    if (!centered.element) {
                        // The flag flips before the move, so later fixes never recenter. The
                        // camera jumps to the first fix at zoom level 13.
                        centered.element = true;
                        MapAction update = MapHelpers.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13.0F);
                        ((GoogleMapWrapper) locationListener.map).moveCamera(update);
                    }
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 5:
                if (i == 1) {
                    ((MapLoadedCallback) listener).onMapLoaded();
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 6:
                if (i == 1) {
                    // A local delegate is used directly and any other binder gets a proxy. A null
                    // binder yields a null delegate, which Preconditions.checkNotNull then
                    // refuses.
                    IBinder readStrongBinder = parcel.readStrongBinder();
                    PolylineDelegate iPolylineDelegate;
                    if (readStrongBinder == null) {
                        iPolylineDelegate = null;
                    } else {
                        IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                        if (queryLocalInterface instanceof PolylineDelegate) {
                            iPolylineDelegate = (PolylineDelegate) queryLocalInterface;
                        } else {
                            iPolylineDelegate = new PolylineDelegateProxy(readStrongBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 1);
                        }
                    }
                    ParcelUtils.enforceNoDataAvail(parcel);
                    Preconditions.checkNotNull(iPolylineDelegate);
                    ActionListener actionListener = (ActionListener) listener;
                    Object tag;
                    // Read the polyline's tag through the remote delegate
                    try {
                        // The tag is fetched with a nested outgoing call using transaction code
                        // 28. The reply's binder must be read before recycle hands the parcel
                        // back.
                        RemoteProxy proxy = (PolylineDelegateProxy) iPolylineDelegate;
                        Parcel data = proxy.transact(proxy.obtainData(), 28);
                        WrappedObject wrappedTag = ObjectWrapper.asInterface(data.readStrongBinder());
                        data.recycle();
                        tag = ObjectWrapper.unwrap(wrappedTag);
                    } catch (RemoteException e) {
                        // A RemoteException from the nested call is rethrown unchecked, since
                        // handleTransaction declares no checked exceptions.
                        throw new RemoteRuntimeException(e);
                    }
                    // Only an Integer tag selects a route. A null or non-Integer tag leaves the
                    // selection unchanged, and the reply is still written.
                    if (tag instanceof Integer) {
                        num = (Integer) tag;
                    }
                    if (num != null) {
                        int intValue = num.intValue();
                        RouteFragment target = (RouteFragment) actionListener.fragment;
                        // A tag of 2, for example, sets selectedRoute to 2 before refreshRoutes
                        // runs, so the refresh sees the new choice.
                        target.selectedRoute = intValue;
                        target.refreshRoutes();
                    }
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 7:
                if (i == 1) {
                    // The int is the reason code for the camera move.
                    int readInt = parcel.readInt();
                    ParcelUtils.enforceNoDataAvail(parcel);
                    StationSelectListener stationSelectListener = (StationSelectListener) listener;
                    // 1: the camera was moved by a user gesture
                    if (readInt == 1) {
                        NavigationActivity navigationActivity = stationSelectListener.activity;
                        // Follow mode is left only once: the flag is cleared and the recenter
                        // button is made visible (0 is View.VISIBLE). Later gestures while not
                        // following change nothing.
                        if (navigationActivity.following) {
                            navigationActivity.following = false;
                            FloatingActionButton floatingActionButton = navigationActivity.recenter;
                            // recenter must be set before any gesture arrives. If it is still
                            // null, throwUninitialized throws instead of the button being shown.
                            if (floatingActionButton == null) {
                                NullChecks.throwUninitialized("recenter");
                                throw null;
                            }
                            floatingActionButton.setVisibility(0);
                        }
                    } else {
                        int stable = NavigationActivity.stable;
                    }
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            case 8:
                if (i == 1) {
                    ((CameraIdleListener) listener).onCameraIdle();
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
            default:
                if (i == 1) {
                    // The LatLng is read through its CREATOR and must be non-null. The position
                    // itself is not used further; the click only acts on the place sheet.
                    LatLng latLng = (LatLng) ParcelUtils.readParcelable(parcel, LatLng.CREATOR);
                    ParcelUtils.enforceNoDataAvail(parcel);
                    MapCallback mapCallback = (MapCallback) listener;
                    NullChecks.checkNotNullParameter(latLng, "it");
                    PlaceSheet placeSheet = mapCallback.host.placeSheet;
                    // With no place sheet, the click is still acknowledged with a no-exception
                    // reply.
                    if (placeSheet != null) {
                        placeSheet.behavior.setState(5);
                    }
                    parcel2.writeNoException();
                    handled = true;
                }
                return handled;
        }
    }
}
