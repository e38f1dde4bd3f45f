package app.map;

/**
 * Copy of library code kept out of the build: the play-services-maps, android-maps-utils and
 * material internals (raw binder transactions, private fields and lists) that the release build
 * inlined into MapReadyCallback, MapSettings, MapFragment, ClusterRenderer and PlaceSheet. Moved
 * here unchanged; each of those files now makes the public call named above its block.
 */
final class MapsLibraryCopy {
    /** MapReadyCallback kind 0: CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding) (CameraUpdateFactory's private delegate, transaction 11) */
    void block1() {
                    M0.a_2 cameraUpdate;
                    try {
                        P0.a_2 factory = S0.f_2.c;
                        Preconditions.c(factory, "CameraUpdateFactory is not initialized");
                        // The write order (bounds, width, height, padding) has to match what
                        // transaction 11 reads.
                        Parcel parcel = factory.c();
                        Q0.g_2.c(parcel, bounds);
                        parcel.writeInt(widthPixels);
                        parcel.writeInt(heightPixels);
                        parcel.writeInt(40);
                        Parcel reply = factory.b(parcel, 11);
                        cameraUpdate = M0.b_2.e(reply.readStrongBinder());
                        // The reply is recycled only after the binder has been read from it.
                        reply.recycle();
                        Preconditions.b(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
    }

    /** MapReadyCallback kind 0: GoogleMap.moveCamera(cameraUpdate) (transaction 4) */
    void block2() {
                    try {
                        P0.a_2 mapDelegate = (T0.f_2) map.b;
                        Parcel parcel = mapDelegate.c();
                        Q0.g_2.d(parcel, cameraUpdate);
                        mapDelegate.d(parcel, 4);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
    }

    /** MapReadyCallback kind 0: ClusterManager.setRenderer(renderer), setOnClusterItemClickListener, setOnClusterClickListener (android-maps-utils private fields) */
    void block3() {
                    // Detach the default renderer before installing the custom one
                    P1.i oldRenderer = clusterManager.e;
                    oldRenderer.p = null;
                    oldRenderer.q = null;
                    clusterManager.c.a();
                    clusterManager.b.a();
                    N1.c_2 rendererManager = clusterManager.e.c;
                    Q1.a_2 markers = rendererManager.b;
                    markers.e = null;
                    markers.c = null;
                    markers.d = null;
                    Q1.a_2 clusterMarkers = rendererManager.c;
                    clusterMarkers.e = null;
                    clusterMarkers.c = null;
                    clusterMarkers.d = null;
                    clusterManager.e = clusterRenderer;
                    clusterRenderer.c();
                    // The listeners the manager already held are copied onto the new renderer,
                    // which is now clusterManager.e.
                    P1.i renderer = clusterManager.e;
                    renderer.p = clusterManager.k;
                    P1.i renderer2 = clusterManager.e;
                    renderer2.q = clusterManager.j;
                    clusterManager.d();
                    clusterManager.j = markerClickHandler;
                    clusterManager.e.q = markerClickHandler;
                    clusterManager.k = actionListener;
                    clusterManager.e.p = actionListener;
    }

    /** MapReadyCallback kind 0: GoogleMap.setOnMapClickListener(mapCallback) (transaction 28) */
    void block4() {
                    P0.a_2 mapDelegate2 = (T0.f_2) map.b;
                    try {
                        S0.i listenerStub = new S0.i(mapCallback);
                        Parcel parcel = mapDelegate2.c();
                        Q0.g_2.d(parcel, listenerStub);
                        mapDelegate2.d(parcel, 28);
                    } catch (RemoteException e) {
                        throw new H0.b_2(e);
                    }
    }

    /** MapReadyCallback kind 1: UiSettings.setTiltGesturesEnabled(true) (transaction 6) */
    void block5() {
                B1.E_2 uiSettings = map.G();
                try {
                    P0.a_2 uiDelegate = (T0.c_2) uiSettings.b;
                    Parcel parcel = uiDelegate.c();
                    int parcelFlag = Q0.g_2.a;
                    parcel.writeInt(1);
                    uiDelegate.d(parcel, 6);
                } catch (RemoteException e) {
                    throw new H0.b_2(e);
                }
    }

    /** MapReadyCallback kind 1: GoogleMap.setOnCameraMoveStartedListener(listener) (transaction 96) */
    void block6() {
                P0.a_2 mapDelegate = (T0.f_2) map.b;
                try {
                    S0.i listenerStub = new S0.i(stationSelectListener);
                    Parcel parcel = mapDelegate.c();
                    Q0.g_2.d(parcel, listenerStub);
                    mapDelegate.d(parcel, 96);
                } catch (RemoteException e) {
                    throw new H0.b_2(e);
                }
    }

    /** MapSettings.applyMapPrefs: GoogleMap.setMapType (transaction 16) */
    void block7() {
        P0.a_2 delegate = (T0.f_2) map.b;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            parcel.writeInt(mapType);
            delegate.d(parcel, 16);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
    }

    /** MapSettings.applyMapPrefs: GoogleMap.setTrafficEnabled (transaction 18) */
    void block8() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            int value = Q0.g_2.a;
            parcel.writeInt(traffic);
            delegate.d(parcel, 18);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
    }

    /** MapSettings.applyMapPrefs: GoogleMap.setBuildingsEnabled (transaction 41) */
    void block9() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            Parcel parcel = delegate.c();
            parcel.writeInt(buildings);
            delegate.d(parcel, 41);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
    }

    /** MapSettings.applyMapPrefs: GoogleMap.setMapStyle (transaction 91) and runCatching's failure result */
    void block10() {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                Parcel parcel = delegate.c();
                Q0.g_2.c(parcel, style);
                Parcel reply = delegate.b(parcel, 91);
                reply.readInt();
                reply.recycle();
            } catch (RemoteException e) {
                throw new H0.b_2(e);
            }
        } catch (Throwable e) {
            android.support.v4.media.session.b_2.l(e);
        }
    }

    /** MapFragment.onStart: MapView.onStart() (MapView's private delegate) */
    void block11() {
            MapViewDelegate delegate = mv.a;
            delegate.execute(null, new LifecycleStep(delegate, 0));
    }

    /** MapFragment.centerOnLocation: GoogleMap.setOnMyLocationChangeListener (transaction 36) */
    void block12() {
            RemoteProxy proxy = (GoogleMapDelegateProxy) gmap.delegate;
            try {
                MapListenerStub stub = new MapListenerStub(listener);
                Parcel parcel = proxy.obtainData();
                ParcelHelper.writeBinder(parcel, stub);
                // Registers the listener through a raw binder call; a RemoteException is rethrown
                // as an unchecked failure.
                proxy.transact(parcel, 36);
            } catch (RemoteException e) {
                throw new RemoteFailure(e);
            }
    }

    /** ClusterRenderer.onClusterItemUpdated: Marker.setAnchor (transaction 19) */
    void block13() {
        try {
            P0.a_2 markerDelegate = (Q0.a_2) marker.a;
            Parcel parcel = markerDelegate.c();
            parcel.writeFloat(anchorU);
            parcel.writeFloat(0.5f);
            // The arguments go in the order the 10 dp fraction, then 0.5, as in d.
            markerDelegate.d(parcel, 19);
        } catch (RemoteException e) {
            throw new H0.b_2(e);
        }
    }

    /** PlaceSheet: BottomSheetBehavior.addBottomSheetCallback (its private callbacks list) */
    void block14() {
        ArrayList arrayList = from.a0_3;
        // The callback is added only if it isn't already in the list, so it is never registered
        // twice.
        if (!arrayList.contains(sheetStateCallback)) {
            arrayList.add(sheetStateCallback);
        }
    }
}
