/*
 * Deferred action whose action code picks the work: 0 reapplies map preferences once a map exists,
 * 1 opens the map settings dialog and hands it a follow-up action 0, and any other code clears the
 * recent_stations list and refreshes the HomeFragment held in target.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import gr.evveren.fortisi.ui.NavigationActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PrefsAction implements Function0<Unit> {
    public final int action;
    public final Context context;
    public final Object target;

    public PrefsAction(int action, Context context, Object target) {
        this.action = action;
        this.context = context;
        this.target = target;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        Context context = this.context;
        switch (this.action) {
            case 0:
                GoogleMap map = ((NavigationActivity) context).googleMap;
                // If no map exists yet, preferences are not applied and nothing else happens.
                if (map != null) {
                    MapSettings.applyMapPrefs((NavigationActivity) obj, map);
                }
                return unit;
            case 1:
                // The follow-up swaps the two references, so it reads googleMap from this target
                // and applies preferences to this context.
                MapSettings.showMapSettingsDialog((NavigationActivity) context, new PrefsAction(0, (NavigationActivity) obj, (NavigationActivity) context));
                return unit;
            default:
                Intrinsics.checkNotNullParameter(context, "context");
                context.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().remove("recent_stations").apply();
                ((HomeFragment) obj).refreshContent();
                return unit;
        }
    }
}
