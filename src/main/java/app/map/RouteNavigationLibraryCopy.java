// Library code (Play services maps binder calls, PolylineOptions setters, AlertDialog.Builder params, BottomSheetDialogFragment.dismiss, Kotlin stdlib helpers) that R8 inlined into the route and navigation classes; kept verbatim, out of the build. The app calls the public API instead.
package app.map;

import android.app.Dialog;
import android.os.Parcel;
import android.os.RemoteException;

import binder.RemoteProxy;
import callbacks.ActionCallback;
import checks.NullChecks;
import collections.CollectionSizes;
import collections.IndexChecks;
import errors.RemoteFailure;
import app.maps.MapListenerStub;
import parcels.ParcelHelper;
import parcels.PolylineDelegate;
import parcels.PolylineProxy;
import app.stations.GoogleMapDelegateProxy;
import proxies.UiSettingsProxy;
import settings.MapUiSettings;
import wrappers.WrappedObject;

final class RouteNavigationLibraryCopy {

    // RouteMapCallback.onMapReady: UiSettings.setZoomControlsEnabled(true), Polyline.setTag(index),
    // PolylineOptions.color/width/clickable/zIndex and GoogleMap.setOnPolylineClickListener.
    void routeMapCallback() {
        map.uiSettings().applyDefaults();
        MapUiSettings uiSettings = map.uiSettings();
        try {
            RemoteProxy settingsProxy = (UiSettingsProxy) uiSettings.delegate;
            Parcel parcel = settingsProxy.obtainData();
            parcel.writeInt(1);
            // A RemoteException from this raw binder call is rethrown as an unchecked failure.
            settingsProxy.transact(parcel, 1);
        } catch (RemoteException e) {
            throw new RemoteFailure(e);
        }
                IndexChecks.throwIndexOverflow();
                ArrayList latLngs = new ArrayList<>(CollectionSizes.sizeOrDefault(list, 10));
                o.color = ctx.getColor(2131100591);
                o.width = (int)(5 * ctx.getResources().getDisplayMetrics().density);
                o.clickable = true;
                o.zIndex = 1.0f;
                try {
                    PolylineDelegate polylineDelegate = line.delegate;
                    WrappedObject wrapped = new WrappedObject(tag);
                    RemoteProxy polylineProxy = (PolylineProxy) polylineDelegate;
                    Parcel parcel = polylineProxy.obtainData();
                    ParcelHelper.writeBinder(parcel, wrapped);
                    polylineProxy.transact(parcel, 27);
                } catch (RemoteException e) {
                    throw new RemoteFailure(e);
                }
        ArrayList routePoints = new ArrayList<>(CollectionSizes.sizeOrDefault(geometry, 10));
        o2.color = ctx.getColor(2131100590);
        o2.width = (int)(7 * ctx.getResources().getDisplayMetrics().density);
        o2.zIndex = 2.0f;
        ActionCallback clickCallback = new ActionCallback(5, routeFragment);
        RemoteProxy mapProxy = (GoogleMapDelegateProxy) map.delegate;
        try {
            MapListenerStub stub = new MapListenerStub(clickCallback);
            Parcel parcel = mapProxy.obtainData();
            ParcelHelper.writeBinder(parcel, stub);
            mapProxy.transact(parcel, 87);
        } catch (RemoteException e) {
            throw new RemoteFailure(e);
        }
        NullChecks.checkResult(string, "getString(...)");
            if (stopIndex < 0) { IndexChecks.throwIndexOverflow(); throw null; }
    }

    // InputClickListener kind 0: MaterialAlertDialogBuilder.setView / setNeutralButton.
    void inputClickListener() {
                final g.b_2 params = ((g.b_2)alertDialogBuilder.c);
                params.q = (View)contentView;
                params.k = params.a.getText(2131886677);
                params.l = alertActionListener;
    }

    // ScreenActionListener kind 0: BottomSheetDialogFragment.dismiss().
    void actionClickListener2() {
                Dialog state = self.f0;
                if (state instanceof f1.d_2) {
                    f1.d_2 bottomSheet = (f1.d_2) state;
                    if (bottomSheet.f == null) bottomSheet.h();
                    if (bottomSheet.f.I) {}
                }
                self.T(false, false);
    }

    // NavigationAction kind 0: runCatching's failure result and CameraPosition's null check.
    void navigationAction() {
                            android.support.v4.media.session.b_2.l(throwable);
                        G0.o_2.c(cameraPosition, "previous must not be null.");
    }

    // NavigationLocationListener: the IntRange iterator and the list-size hint of map { }.
    void navigationLocationListener() {
                            r2.b_2 indexIterator = (r2.b_2) iterator;
                            if (!indexIterator.c) {
                        ArrayList<b2.b_2> stopPoints = new ArrayList<>(c2.h.P(remainingStops, 10));
    }
}
