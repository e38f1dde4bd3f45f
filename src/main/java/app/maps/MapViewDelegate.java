/*
 * Creates and holds the remote map view delegate behind a MapView, and queues work that arrives
 * before the delegate exists. startOrQueue runs a callback at once when the delegate is set.
 * Otherwise it records the callback and any saved state, initializes the map helpers, asks the
 * creator for a remote map view, delivers it through the prepared action and forwards the waiting
 * map-ready callbacks. trimPending drops queued operations from the tail by level, and
 * showUnavailableMessage builds a fallback layout when the maps service cannot be used.
 */
package app.maps;

import actions.MapAction;

import availability.Availability;
import availability.AvailabilityChecker;
import availability.ServiceUnavailableException;

import common.AvailabilityInstance;

import dynamic.DialogClickListener;
import dynamic.ObjectWrapper;
import dynamic.PendingCallback;

import errors.RemoteRuntimeException;

import loader.CreatorLoader;

import mapdelegates.MapCreator;
import mapdelegates.RemoteMapView;

import mapview.MapViewDelegateImpl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.LinkedList;

public final class MapViewDelegate {
    public final Context context;
    public final GoogleMapOptions options;
    /**
     * Map-ready callbacks waiting for the delegate. Each is passed to getMapAsync once the
     * delegate exists, and then the list is cleared.
     */
    public final ArrayList pendingCallbacks = new ArrayList<>();
    public final MapView mapView;
    public MapAction onDelegateCreated;
    public MapViewDelegateImpl delegate;
    /**
     * Merged state from every bundle given before the delegate existed, where later keys overwrite
     * earlier ones.
     */
    public Bundle savedState;
    /**
     * Created on the first queued call. It holds PendingCallback entries, with the newest at the
     * tail.
     */
    public LinkedList pendingOps;
    public final MapAction delegateCreatedAction = new MapAction(8, this);

    public MapViewDelegate(MapView mapView, Context context, GoogleMapOptions googleMapOptions) {
        this.mapView = mapView;
        this.context = context;
        this.options = googleMapOptions;
    }

    /**
     * Builds a vertical layout holding the service's error text. A button that launches the
     * resolution intent is added only when such an intent exists. -2 is wrap_content.
     */
    public static void showUnavailableMessage(MapView mapView) {
        AvailabilityChecker checker = Availability.INSTANCE;
        Context context = mapView.getContext();
        int status = checker.checkAvailability(context, AvailabilityChecker.VERSION_CODE);
        String message = AvailabilityInstance.getErrorMessage(context, status);
        String buttonText = AvailabilityInstance.getButtonText(context, status);
        LinearLayout linearLayout = new LinearLayout(mapView.getContext());
        linearLayout.setOrientation(1);
        int i = -2;
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        mapView.addView(linearLayout);
        TextView textView = new TextView(mapView.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(i, i));
        textView.setText(message);
        linearLayout.addView(textView);
        Intent intent = checker.getResolutionIntent(context, status, null);
        if (intent != null) {
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(i, i));
            button.setText(buttonText);
            linearLayout.addView(button);
            button.setOnClickListener(new DialogClickListener(context, intent));
        }
    }

    // Runs the callback now if the delegate exists, otherwise queues it and creates the delegate
    public final void startOrQueue(Bundle bundle, PendingCallback callback) {
        if (this.delegate != null) {
            callback.run();
            return;
        }
        if (this.pendingOps == null) {
            this.pendingOps = new LinkedList<>();
        }
        this.pendingOps.add(callback);
        // The first bundle is cloned so that later merges do not change the caller's bundle.
        if (bundle != null) {
            Bundle saved = this.savedState;
            if (saved == null) {
                this.savedState = (Bundle) bundle.clone();
            } else {
                saved.putAll(bundle);
            }
        }
        this.onDelegateCreated = this.delegateCreatedAction;
        if (this.delegate == null) {
            try {
                Context context = this.context;
                // Initialization runs under the MapHelpers class lock, so concurrent first calls
                // do not overlap.
                synchronized (MapHelpers.class) {
                    MapHelpers.initialize(context);
                }
                MapCreator creator = CreatorLoader.getCreator(this.context);
                Context wrappedContext = this.context;
                RemoteMapView remoteMapView = creator.newMapViewDelegate(new ObjectWrapper(wrappedContext), this.options);
                if (remoteMapView != null) {
                    // The loop below uses this.delegate, so it relies on the delivered action
                    // having stored the new delegate. A null remote view delivers nothing and
                    // leaves everything queued. A ServiceUnavailableException is caught and has
                    // the same result.
                    this.onDelegateCreated.deliver(new MapViewDelegateImpl(this.mapView, remoteMapView));
                    for (MapReadyCallback mapReadyCallback : (ArrayList<MapReadyCallback>) this.pendingCallbacks) {
                        this.delegate.getMapAsync(mapReadyCallback);
                    }
                    this.pendingCallbacks.clear();
                }
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            } catch (ServiceUnavailableException unused) {
            }
        }
    }

    /**
     * Removes tail entries whose level is at least i and stops at the first lower one. For levels
     * 1, 2, 5 and i = 2, it removes 5 and 2 and leaves 1. pendingOps must already exist.
     */
    public final void trimPending(int i) {
        while (!this.pendingOps.isEmpty()) {
            if (((PendingCallback) this.pendingOps.getLast()).getLevel() >= i) {
                this.pendingOps.removeLast();
            } else {
                return;
            }
        }
    }
}
