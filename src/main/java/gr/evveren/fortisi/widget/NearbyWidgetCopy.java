/*
 * Copy of kotlinx.coroutines' CoroutineScope(SupervisorJob() + Dispatchers.IO) construction that the
 * release build inlined into NearbyWidget's static initializer. NearbyWidget calls the real API; this
 * file stays out of the build (pom unbuilt.sources).
 */
package gr.evveren.fortisi.widget;

import B2.d_2;
import B2.e_2;

import e2.a_2;
import e2.b_2;
import e2.i;
import e2.j_2;

import n2.g_2;

import v2.O_2;
import v2.a0_2;
import v2.o_2;
import v2.y_2;

import z2.c_2;

final class NearbyWidgetCopy {

    public static final c_2 scope;

    static {
        // Scope context: a job combined with the dispatcher; a fresh job is added when none is present
        i context = new a0_2(null);
        e_2 dispatchers = y_2.a;
        a_2 dispatcher = d_2.c;
        g_2.e(dispatcher, "context");
        if (dispatcher != j_2.a) {
            context = (i) dispatcher.j(context, new b_2(1));
        }
        scope = new c_2(context.k(o_2.b) == null ? context.h(new O_2(null)) : context);
    }
}
