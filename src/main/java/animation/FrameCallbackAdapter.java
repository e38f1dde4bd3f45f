/*
 * Adapts a Choreographer frame callback to a C1.h, calling its run method on each delivered frame
 * and ignoring the frame time.
 */
package animation;

import android.view.Choreographer;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final C1.h runnable;

    public FrameCallbackAdapter(C1.h frameRunnable) {
        this.runnable = frameRunnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.runnable.run();
    }
}
