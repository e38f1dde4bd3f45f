/*
 * Passes slider changes to FilterFragment's static label updaters, along with the label and
 * fragment captured at construction.
 */
package app.map;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

/**
 * Mode 0 updates the power label and any other mode the distance label, each receiving the raw
 * float slider value.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int mode;
    public final TextView label;
    public final FilterFragment owner;

    public SliderChangeListener(TextView textView, FilterFragment filterFragment, int mode) {
        this.mode = mode;
        this.label = textView;
        this.owner = filterFragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is not checked, so values set in code refresh the label just as drags do.
        int mode = this.mode;
        TextView textView = this.label;
        FilterFragment filterFragment = this.owner;
        switch (mode) {
            case 0:
                // The float is passed on as received; any rounding or formatting is left to the
                // updater.
                FilterFragment.updatePowerLabel(textView, filterFragment, value);
                break;
            default:
                FilterFragment.updateDistanceLabel(textView, filterFragment, value);
                break;
        }
    }
}
