package app.map;

import android.widget.TextView;

/**
 * Mode 0 updates the distance label and any other mode the count label, each receiving the raw
 * float slider value.
 */
public final class SliderChangeListener implements D1.a_2 {
    public final int mode;
    public final TextView label;
    public final FilterFragment owner;

    public SliderChangeListener(TextView textView, FilterFragment filterFragment, int mode) {
        this.mode = mode;
        this.label = textView;
        this.owner = filterFragment;
    }

    @Override // D1.a_2
    public final void a(D1.h slider, float f) {
        int mode = this.mode;
        TextView textView = this.label;
        FilterFragment filterFragment = this.owner;
        switch (mode) {
            case 0:
                FilterFragment.updateDistanceLabel(textView, filterFragment, f);
                break;
            default:
                FilterFragment.updateCountLabel(textView, filterFragment, f);
                break;
        }
    }
}
