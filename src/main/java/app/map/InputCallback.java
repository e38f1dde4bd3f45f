/*
 * Stores a place picked for the route screen in its RouteFragment: kind 0 writes toPlace and shows
 * the name in toInput, any other kind writes fromPlace and lets updateFromButton refresh the start
 * control.
 */
package app.map;

import android.widget.TextView;

import app.charge.Place;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Receives a chosen place: kind 0 sets it as the destination, any other kind as the start.
 */
public final class InputCallback implements Function1<Place, Unit> {
    public final int kind;
    public final RouteFragment owner;
    public InputCallback(RouteFragment owner, int kind) {
        this.owner = owner; this.kind = kind;
    }
    @Override
    public final Unit invoke(Place place) {
        switch (kind) {
            case 0: {
                RouteFragment routeFragment = this.owner;
                routeFragment.toPlace = place;
                TextView textView = routeFragment.toInput;
                if (textView == null) {
                    // A null toInput throws here, after toPlace has already been assigned.
                    Intrinsics.throwUninitializedPropertyAccessException("toInput");
                    throw null;
                }
                textView.setText(place.name);
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(place, "p");
                RouteFragment routeFragment = this.owner;
                routeFragment.fromPlace = place;
                routeFragment.updateFromButton();
                return Unit.INSTANCE;
            }
        }
    }
}
