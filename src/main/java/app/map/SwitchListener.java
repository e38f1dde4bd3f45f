/*
 * Persists a toggle to the app preferences when a switch changes. Kinds 0 and 1 write the switch's
 * own state to map_traffic or map_buildings and then run the supplied action. Any other kind
 * ignores isChecked and instead saves all three route-avoid flags as RouteFragment's
 * getAvoidOptions reports them, with no follow-up action.
 */
package app.map;

import android.content.Context;
import android.widget.CompoundButton;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Saves a map or route toggle by kind. target is a Function0 for kinds 0 and 1, and a RouteFragment
 * otherwise.
 */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Context context;
    public final Object target;

    public SwitchListener(int kind, Context context, Object target) {
        this.kind = kind;
        this.context = context;
        this.target = target;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = this.context;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(context, "context");
                context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("map_traffic", isChecked).apply();
                ((Function0) target).invoke(); return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(context, "context");
                context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("map_buildings", isChecked).apply();
                ((Function0) target).invoke(); return;
            }
            default: {
                RouteFragment fragment = (RouteFragment) target;
                // Reading all three options from the fragment lets one listener serve every avoid
                // switch, and each change rewrites the full set.
                app.charge.RouteOptions options = fragment.getAvoidOptions();
                Intrinsics.checkNotNullParameter(context, "context");
                // The three puts are committed by a single apply, so they are saved together.
                context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("route_avoid_tolls", options.avoidTolls).putBoolean("route_avoid_highways", options.avoidHighways).putBoolean("route_avoid_ferries", options.avoidFerries).apply();
            }
        }
    }
}
