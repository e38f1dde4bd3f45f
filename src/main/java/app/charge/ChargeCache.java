/*
 * Loads the car's charge snapshot for a code kept in private preferences. A cached snapshot is
 * reused while fresh; otherwise FetchChargeSummary runs on the IO dispatcher through withContext.
 * urgencyOf grades a snapshot as NONE, SOON or NOW.
 */
package app.charge;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChargeCache {

    /**
     * Volatile so every thread sees the latest snapshot; loadCarState only reads it.
     */
    public static volatile ChargeSummary cached;

    public static Object loadCarState(Context context, boolean forceRefresh, Continuation<? super ChargeSummary> continuation) {
        Intrinsics.checkNotNullParameter(context, "context");

        String rawCode = context.getSharedPreferences("fortisi_car", Context.MODE_PRIVATE).getString("code", null);
        String code = (rawCode == null || StringsKt.isBlank(rawCode)) ? null : rawCode;
        if (code == null) return null; // no car code stored

        // reuse a snapshot younger than 50 s unless a refresh is forced
        ChargeSummary summary = cached;
        if (summary != null && !forceRefresh && System.currentTimeMillis() - summary.fetchedAt < 50_000) {
            return summary;
        }

        return BuildersKt.withContext(Dispatchers.getIO(), new FetchChargeSummary(code), continuation);
    }

    /**
     * Charging overrides everything, and the NOW limits are checked before the SOON ones; a null
     * range leaves soc alone to decide. Example: soc 35 with range 150 gives SOON, soc 50 with
     * range 55 gives NOW, and soc 10 while charging gives NONE.
     */
    public static ChargeUrgency urgencyOf(ChargeSummary summary) {
        if (summary.charging) return ChargeUrgency.NONE;
        if (summary.soc <= 20 || (summary.rangeKm != null && summary.rangeKm <= 60)) return ChargeUrgency.NOW;
        if (summary.soc <= 40 || (summary.rangeKm != null && summary.rangeKm <= 130)) return ChargeUrgency.SOON;
        return ChargeUrgency.NONE;
    }
}
