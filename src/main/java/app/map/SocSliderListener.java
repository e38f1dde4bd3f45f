/*
 * Keeps the route fragment's socLabel in step with the slider. On every change, from the user or
 * from code, it formats the value into a string resource.
 */
package app.map;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import kotlin.jvm.internal.Intrinsics;

public final class SocSliderListener implements Slider.OnChangeListener {
    public final RouteFragment host;

    public SocSliderListener(RouteFragment routeFragment) {
        this.host = routeFragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        TextView label = host.socLabel;
        // If the label is not yet set, the standard uninitialised-property exception is thrown.
        // The float is truncated, so 79.9 is shown as 79.
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("socLabel");
            throw null;
        }
        label.setText(host.getString(2131886689, Integer.valueOf((int) value)));
    }
}
