/*
 * Copy of recyclerview's ListAdapter internals (its AsyncListDiffer set-up, item count and getItem)
 * that the release build inlined into StationAdapter. StationAdapter extends the real ListAdapter;
 * this file stays out of the build (pom unbuilt.sources).
 */
package app.map;

import animation.CallbackAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The list lives in differ.f, and both the item count and getItem read from it. The four handlers
 * are the targets reached through ItemClickListener.
 */
final class StationAdapterCopy extends u0.I_2 {
    public final u0.d_2 differ;

    StationAdapterCopy() {
        u0.D_2 listListener = new u0.D_2(this);
        CallbackAdapter updateCallback = new CallbackAdapter(16, this);
        // One shared background executor for list diffing, created on first use
        synchronized (u0.b_2.a) {
            if (u0.b_2.b == null) {
                u0.b_2.b = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = u0.b_2.b;
        differ = new u0.d_2(updateCallback, new CallbackAdapter(17, executor));
        differ.d.add(listListener);
    }

    @Override
    public final int a() {
        // Reads the same list as getItem, so every position below this count is valid for it.
        return this.differ.f.size();
    }

    public final Object getItem(int position) {
        // There is no bounds check, so position must stay below a().
        return this.differ.f.get(position);
    }
}
