/*
 * Refreshes home-screen widgets off the main thread. onUpdate keeps the broadcast alive with
 * goAsync, then hands the widget ids, the manager and the pending result to
 * launchUpdateNearbyWidgets on one shared scope.
 */
package gr.evveren.fortisi.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.widget.UpdateNearbyWidgetsKt;

public final class NearbyWidget extends AppWidgetProvider {

    /**
     * Static, so every onUpdate call shares one scope for the life of the process.
     */
    public static final CoroutineScope scope;

    static {
        // Scope context: a supervisor job combined with the IO dispatcher
        scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(ids, "ids");
        // The PendingResult is passed to the launched update, so that work can finish the
        // broadcast after onUpdate returns.
        PendingResult pendingResult = goAsync();
        UpdateNearbyWidgetsKt.launchUpdateNearbyWidgets(scope, context, ids, pendingResult, manager);
    }
}
