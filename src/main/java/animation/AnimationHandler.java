/*
 * Per-thread animation state: a host, a callback list, a running flag, a frame dispatcher and a
 * commit queue bound back to this handler, and a duration scale that starts at 1.
 */
package animation;

import D.k_2;

import java.util.ArrayList;

public final class AnimationHandler {
    public static final ThreadLocal instance = new ThreadLocal();
    public final C.a_2 host;
    public C.a_2 durationScale;

    public final k_2 lock = new k_2(0);
    public final ArrayList callbacks = new ArrayList();
    public final CallbackAdapter frameDispatcher = new CallbackAdapter(0, this);
    public final C1.h commitQueue = new C1.h(16, this);
    public boolean running = false;
    public float scale = 1.0f;

    public AnimationHandler(C.a_2 host) {
        this.host = host;
    }
}
