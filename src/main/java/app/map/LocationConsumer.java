/*
 * Turns a callback-style location result into the resumption of a suspended coroutine by resuming
 * the stored continuation with whatever Location is accepted. A CancellableContinuation may be
 * resumed only once.
 */
package app.map;

import android.location.Location;

import kotlinx.coroutines.CancellableContinuation;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer<Location> {
    public final CancellableContinuation<Location> locationSink;

    public LocationConsumer(CancellableContinuation<Location> sink) {
        this.locationSink = sink;
    }

    @Override
    public final void accept(Location loc) {
        locationSink.resumeWith(loc);
    }
}
