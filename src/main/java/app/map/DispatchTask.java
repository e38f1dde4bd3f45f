/*
 * Runs one of four deferred jobs chosen by kind, and first, second and third mean something
 * different for each. Kind 0 zooms a map view to fit every point of the route fragment's routes.
 * Kind 1 calls a car-app task only when a lifecycle is at least CREATED, and kind 2 calls a task
 * and passes its result or failure along with an IOnDoneCallback. Any other kind starts loading
 * emoji font metadata through a font provider on a given thread pool. Each branch casts the three
 * slots without checking, so callers must supply the matching types.
 */
package app.map;

import android.content.Context;
import android.util.Log;

import androidx.car.app.IOnDoneCallback;

import base.Coordinate;
import collections.CollectionSizes;
import emoji.FontLoaderConfig;
import emoji.FontProviderLookup;
import fonts.FontMetadataLoader;
import fonts.LoadCallback;
import fonts.MetadataLoader;
import fonts.ProviderEntry;
import formatting.StationFormatter;
import app.charge.RoutePlan;
import serialization.SerializationFailure;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run(), and with it the types that first, second and third must have.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Fit the map to the points of all route geometries.
                RouteFragment routeFragment = (RouteFragment) this.first;
                // All routes' geometries are flattened into one list of GeoPoints, using each
                // Coordinate's first as latitude and second as longitude.
                Iterable routes = routeFragment.routes;
                ArrayList points = new ArrayList();
                for (RoutePlan plan : (Iterable<RoutePlan>) routes) {
                    ArrayList geometry = plan.geometry;
                    ArrayList converted = new ArrayList(CollectionSizes.sizeOrDefault(geometry, 10));
                    for (Coordinate point : (ArrayList<Coordinate>) geometry) {
                        converted.add(new GeoPoint(((Number) point.first).doubleValue(), ((Number) point.second).doubleValue()));
                    }
                    points.addAll(converted);
                }
                // A bounding box needs at least two points, so with zero or one point the map is
                // left as it is. Padding is 24 dp converted to pixels; density 2.75 gives (int)
                // 66.0 = 66 px. The zoom is not animated.
                if (points.size() > 1) {
                    BoundingBox box = BoundingBox.fromGeoPoints(points);
                    int padding = (int)(24 * ((Context) this.third).getResources().getDisplayMetrics().density);
                    ((MapView) this.second).zoomToBoundingBox(box, false, padding);
                    return;
                }
                return;
            case 1:
                final androidx.car.app.utils.b_2 task = (androidx.car.app.utils.b_2) this.second;
                androidx.lifecycle.n_2 lifecycle = (androidx.lifecycle.n_2) this.first;
                try {
                    if (lifecycle != null) {
                        // The task's a() is called only when the lifecycle state compares at or
                        // above CREATED. A null lifecycle or an earlier state just logs a warning,
                        // and the task is dropped.
                        if (((androidx.lifecycle.w) lifecycle).d.compareTo(androidx.lifecycle.m_2.CREATED) >= 0) {
                            task.a();
                            return;
                        }
                    }
                    Log.w("CarApp.Dispatch", "Lifecycle is not at least created when dispatching " + task);
                    return;
                } catch (SerializationFailure e) {
                    // In this branch, third holds the name used in the error log.
                    Log.e("CarApp.Dispatch", "Serialization failure in ".concat((String) this.third), e);
                    return;
                }
            case 2:
                final IOnDoneCallback onDoneCallback = (IOnDoneCallback) this.first;
                final String errorInfo = (String) this.second;
                androidx.car.app.utils.b_2 nextTask = (androidx.car.app.utils.b_2) this.third;
                try {
                    // The callback, errorInfo and the task's a() result go to one helper, and any
                    // exception goes to another. A RuntimeException is passed on and then rethrown
                    // wrapped. A SerializationFailure is passed on and not rethrown.
                    androidx.car.app.utils.h.h(onDoneCallback, errorInfo, nextTask.a());
                    return;
                } catch (RuntimeException e2) {
                    androidx.car.app.utils.h.g(onDoneCallback, errorInfo, e2);
                    throw new RuntimeException(e2);
                } catch (SerializationFailure e3) {
                    androidx.car.app.utils.h.g(onDoneCallback, errorInfo, e3);
                    return;
                }
            default:
                FontLoaderConfig config = (FontLoaderConfig) this.first;
                StationFormatter initCallback = (StationFormatter) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    // A missing provider is raised as a RuntimeException and caught below like any
                    // other failure. onLoadFailed is called and the pool is shut down, so that
                    // executor cannot take new work afterwards.
                    ProviderEntry entry = FontProviderLookup.find(config.source);
                    if (entry == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader loader = (FontMetadataLoader) ((MetadataLoader) entry.loader);
                    // The executor is assigned under the loader's lock before load is called, so
                    // the loader sees this pool once loading starts. The same pool is also handed
                    // to the LoadCallback.
                    synchronized (loader.lock) {
                        loader.executor = threadPoolExecutor;
                    }
                    ((MetadataLoader) entry.loader).load(new LoadCallback(initCallback, threadPoolExecutor));
                    return;
                } catch (Throwable t) {
                    initCallback.onLoadFailed(t);
                    threadPoolExecutor.shutdown();
                    return;
                }
        }
    }
}
