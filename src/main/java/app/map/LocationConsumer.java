package app.map;

import android.location.Location;

import async.PendingResult;

import java.util.function.Consumer;

/**
 * Resumes the pending result with each location delivered to it.
 */
public final class LocationConsumer implements Consumer {
    public final PendingResult locationSink;

    public LocationConsumer(PendingResult sink) {
        this.locationSink = sink;
    }

    @Override
    public final void accept(Object obj) {
        Location loc = (Location) obj;
        locationSink.resume(loc);
    }
}
