package app.map;

import android.widget.TextView;

import checks.NullChecks;
import slider.SliderBase;
import slider.ValueChangeListener;

public final class SocSliderListener implements ValueChangeListener {
    public final RouteFragment host;

    public SocSliderListener(RouteFragment routeFragment) {
        this.host = routeFragment;
    }

    @Override
    public final void onValueChange(SliderBase slider, float f) {
        // socLabel must be set before the slider reports a value, or an uninitialized error is
        // raised.
        TextView tv = host.socLabel;
        if (tv == null) {
            NullChecks.throwUninitialized("socLabel");
            throw null;
        }
        // The value is truncated, e.g. 79.6 shows as 79.
        tv.setText(host.formatString(2131886689, Integer.valueOf((int) f)));
    }
}
