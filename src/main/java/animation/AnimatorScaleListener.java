/*
 * On every system change of the animator duration scale, stores the new value in the scale field
 * of the AnimationHandler held in controller.c.
 */
package animation;

import android.animation.ValueAnimator;

public final class AnimatorScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final C.a_2 controller;

    public AnimatorScaleListener(C.a_2 controller) {
        this.controller = controller;
    }

    @Override
    public final void onChanged(float f) {
        ((AnimationHandler) this.controller.c).scale = f;
    }
}
