/*
 * Filters location fixes for the map fragment while it is locating, keeps the best fix seen so far
 * in the fragment's lastLocation, and forwards an accepted fix to onLocationUpdate. A fix must
 * first pass isValidFix and the age checks; its accuracy then decides whether it is sent at once
 * or only after six seconds of locating.
 */
package app.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class LocationUpdateListener implements LocationListener {

    public final StationsMapFragment owner;

    public LocationUpdateListener(StationsMapFragment owner) {
        this.owner = owner;
    }

    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        StationsMapFragment fragment = owner;
        // Only act while a locate is in progress.
        if (!fragment.isAdded() || !fragment.locating) return;
        if (!StationsMapFragment.isValidFix(location)) return;
        long now = System.currentTimeMillis();
        // Only accept fresh fixes.
        if (location.getTime() > 0 && now - location.getTime() > 120_000) return;
        if (location.getTime() > now + 5 * 60_000) return; // rejects implausible future timestamps
        Location lastLocation = fragment.lastLocation;
        // Replaces the stored fix when there is none, when this one is more accurate, or when it
        // is newer and at most 50 m worse. Example: with 20 m stored, a newer 60 m fix is kept but
        // a newer 80 m fix is not.
        if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()
                || (location.getTime() > lastLocation.getTime()
                        && location.getAccuracy() <= lastLocation.getAccuracy() + 50f)) {
            fragment.lastLocation = location;
        }
        // Only accept readings with a plausible accuracy; after a while fall back to the best fix so far.
        float acc = location.getAccuracy();
        if (1f <= acc && acc <= 100f) {
            fragment.onLocationUpdate(location);
        } else if (now - fragment.locateStartTime >= 6_000) {
            Location fallback = fragment.lastLocation;
            fragment.onLocationUpdate(fallback != null ? fallback : location);
        }
    }

    public void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    public void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
