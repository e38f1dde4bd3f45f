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
    public final void onValueChange(Slider slider, float f, boolean fromUser) {
        // socLabel must be set before the slider reports a value, or an uninitialized error is
        // raised.
        TextView tv = host.socLabel;
        if (tv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("socLabel");
            throw null;
        }
        // The value is truncated, e.g. 79.6 shows as 79.
        tv.setText(host.getString(2131886689, Integer.valueOf((int) f)));
    }
}
