/*
 * Draws 24 rounded bars, one per slot of values. Each bar's height is its value clamped to 4–100
 * percent of the area above the label row, its colour comes from theme attributes, and every third
 * slot gets a label. values starts as 24 nulls and selectedIndex as -1, meaning no selection; both
 * are public fields read at each draw. The height is fixed at 110 dp whatever the parent asks,
 * while the width follows the measure spec.
 */
package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.google.android.material.color.MaterialColors;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

// Bar chart of 24 hourly percentage values, labelled every third hour
public final class HourlyChartView extends View {

    public final Paint barPaint;
    public final Paint labelPaint;
    public final RectF barRect;
    public List<Integer> values;
    /**
     * When 0 or more, every other bar is drawn at alpha 170 so the selected one stands out. At -1
     * all bars are fully opaque.
     */
    public int selectedIndex = -1;

    public HourlyChartView(Context context) {
        super(context);

        List<Integer> slots = new ArrayList<>(24);

        for(int i = 0; i < 24; ++i) {
            slots.add(null);
        }

        this.values = slots;
        this.selectedIndex = -1;
        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources res = this.getResources();
        // The text size is 10 dp converted to pixels with the screen density.
        textPaint.setTextSize(10.0F * res.getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = textPaint;
        this.barRect = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Context context = this.getContext();
        int colorMid = MaterialColors.getColor(context, 2130968877, 0);

        Context context1 = this.getContext();
        int colorHigh = MaterialColors.getColor(context1, 2130968851, 0);

        Context context2 = this.getContext();
        int colorEmpty = MaterialColors.getColor(context2, 2130968895, 0);

        Paint labelPaint = this.labelPaint;

        Context context3 = this.getContext();

        labelPaint.setColor(MaterialColors.getColor(context3, 2130968870, 0));

        // A row 1.6 times the text size is kept free at the bottom for labels, and bars grow
        // upward from bottomY.
        float labelHeight = labelPaint.getTextSize() * 1.6F;
        float bottomY = this.getHeight() - labelHeight;
        float slot = (float)this.getWidth() / 24.0F;
        // barWidth is the gap between bars, not a bar's width: half of it is cut from each side of
        // a slot. Example: width 480 gives slot 20 and gap 3.6, so bar 0 spans 1.8 to 18.2.
        float barWidth = slot * 0.18F;

        for(int i = 0; i < 24; ++i) {
            // Slots past the list's end read as null, so a shorter list draws the rest as empty
            // bars.
            Integer v = CollectionsKt.getOrNull(this.values, i);
            float barLeft = slot * (float)i + barWidth / 2.0F;
            float barRight = slot * (float)(i + 1) - barWidth / 2.0F;
            // missing values are drawn as the minimum height
            float barTop = bottomY * (1.0F - (float) RangesKt.coerceIn(v != null ? v : 4, 4, 100) / 100.0F);

            // Example: with bottomY 100, value 50 gives top 50, and value 2 is raised to 4, giving
            // top 96, so every slot shows a bar.
            this.barRect.set(barLeft, barTop, barRight, bottomY);

            Paint paint = this.barPaint;

            int color;
            // Null values use the empty colour, 75 and above the high colour, and anything lower
            // the mid colour.
            if (v == null) color = colorEmpty;
            else if (v >= 75) color = colorHigh;
            else color = colorMid;

            paint.setColor(color);
            paint.setAlpha(i != this.selectedIndex && this.selectedIndex >= 0 ? 170 : 255);

            float cornerRadius = slot * 0.25F;
            canvas.drawRoundRect(this.barRect, cornerRadius, cornerRadius, paint);

            // Labels 0, 3, … 21 are centred under their bars, with the baseline 0.3 text sizes
            // above the bottom edge.
            if (i % 3 == 0) {
                String label = String.valueOf(i);
                canvas.drawText(label, (barLeft + barRight) / 2F, this.getHeight() - labelPaint.getTextSize() * 0.3F, labelPaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources res = this.getResources();
        // The height spec is ignored: the height is 110 dp times density, which is 330 px at
        // density 3.
        int h = (int)(110.0F * res.getDisplayMetrics().density);
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }
}
