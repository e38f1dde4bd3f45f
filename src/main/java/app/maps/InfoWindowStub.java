/*
 * Binder stub that serves either the map's info window adapter or its marker drag listener, chosen
 * by kind at construction. Each handled call reads the marker binder, checks the parcel for
 * leftover data and looks up that marker's MarkerInfo in the map wrapper's markers map. The
 * adapter replies with a wrapper around null, so no view object is supplied. The drag listener
 * replies with only a no-exception status.
 */
package app.maps;

import delegates.ParcelUtils;
import delegates.RemoteObjectStub;

import dynamic.ObjectWrapper;

import ipc.StubBase;

import mapmodel.Marker;

import mapwrapper.GoogleMapWrapper;

import markerdata.MarkerInfo;

import android.os.Parcel;

import java.util.HashMap;

public final class InfoWindowStub extends StubBase {
    // 1: info window adapter; otherwise marker drag listener
    public final int kind;
    /**
     * Source of the markers map that holds per-marker data.
     */
    public final GoogleMapWrapper map;

    public InfoWindowStub(GoogleMapWrapper map, int i) {
        // Kind 1 registers as the info window adapter and takes the default branch in
        // handleTransaction. Kind 0 registers as the drag listener and takes case 0.
        super(i != 1 ? "com.google.android.gms.maps.internal.IOnMarkerDragListener" : "com.google.android.gms.maps.internal.IInfoWindowAdapter", 2);
        this.kind = i;
        this.map = map;
    }

    @Override
    public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2) {
        switch (this.kind) {
            case 0:
                if (i == 1) {
                    // Drag codes 1, 2 and 3 all read the marker the same way. Any other code
                    // returns false without reading.
                    Marker markerImpl = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    // A new Marker is built per call, so finding the entry depends on Marker
                    // equality and hashing, not identity.
                    MarkerInfo markerInfo = (MarkerInfo) ((HashMap) this.map.markers).get(markerImpl);
                } else if (i != 2) {
                    if (i != 3) {
                        return false;
                    }
                    Marker markerImpl = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    MarkerInfo markerInfo = (MarkerInfo) ((HashMap) this.map.markers).get(markerImpl);
                } else {
                    Marker markerImpl = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    MarkerInfo markerInfo = (MarkerInfo) ((HashMap) this.map.markers).get(markerImpl);
                }
                parcel2.writeNoException();
                return true;
            default:
                if (i == 1) {
                    Marker markerImpl = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    MarkerInfo markerInfo = (MarkerInfo) ((HashMap) this.map.markers).get(markerImpl);
                    // Codes 1 and 2 reply with a wrapped null. writeNoException must come before
                    // the returned binder in the reply.
                    ObjectWrapper objectWrapper = new ObjectWrapper(null);
                    parcel2.writeNoException();
                    ParcelUtils.writeStrongInterface(parcel2, objectWrapper);
                    return true;
                } else if (i != 2) {
                    return false;
                } else {
                    Marker markerImpl = new Marker(RemoteObjectStub.asInterface(parcel.readStrongBinder()));
                    ParcelUtils.enforceNoDataAvail(parcel);
                    MarkerInfo markerInfo = (MarkerInfo) ((HashMap) this.map.markers).get(markerImpl);
                    ObjectWrapper objectWrapper = new ObjectWrapper(null);
                    parcel2.writeNoException();
                    ParcelUtils.writeStrongInterface(parcel2, objectWrapper);
                    return true;
                }
        }
    }
}
