/*
 * Draws map marker bitmaps in two shapes and caches them in one LRU cache keyed by their inputs.
 * createCountMarker makes a round badge showing a count, sized by the count's digits.
 * createLabelMarker makes a small dot, square for DC and round otherwise, with an optional
 * coloured label pill beside it. Both check the cache first and store each new bitmap, so repeated
 * requests with the same inputs get the same Bitmap instance. All sizes are given in dp and scaled
 * by the density read once at construction.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerIconFactory {
    /**
     * Without an overridden sizeOf, LruCache counts entries, so this holds up to 400 bitmaps
     * across both marker kinds before evicting the least recently used.
     */
    public final LruCache bitmapCache;
    public final float density;

    public MarkerIconFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.density = context.getResources().getDisplayMetrics().density;
        this.bitmapCache = new LruCache(400);
    }

    public final Bitmap createCountMarker(int color, int count) {
        // Counts above 999 all draw "999+" but each still gets its own key and bitmap.
        String key = "c_" + color + "_" + count;
        LruCache lruCache = this.bitmapCache;
        Bitmap bitmap = (Bitmap) lruCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // The diameter grows with the digit count: 5 gives 30 dp, 42 gives 34 dp, 150 gives 38 dp;
        // at density 2.0 the last becomes 76 px.
        int sizeDp = count < 10 ? 30 : count < 100 ? 34 : 38;
        float density = this.density;
        int sizePx = (int) (sizeDp * density);
        Bitmap icon = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(icon, "createBitmap(...)");
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = sizePx / 2.0f;
        // Drawn first and 1 dp lower, this circle shows below the white disc as a shadow.
        paint.setColor(855638016);
        canvas.drawCircle(radius, (1.0f * density) + radius, radius - (density * 0.5f), paint);
        paint.setColor(-1);
        canvas.drawCircle(radius, radius, radius - (density * 0.5f), paint);
        paint.setColor(color);
        // The coloured disc is inset 2.5 dp against the white disc's 0.5 dp, leaving a 2 dp white
        // ring.
        canvas.drawCircle(radius, radius, radius - (2.5f * density), paint);
        paint.setColor(-1);
        paint.setTextAlign(Paint.Align.CENTER);
        // Three-digit counts get smaller text: at 76 px the size is 22.8 px instead of 27.36 px.
        paint.setTextSize(sizePx * (count > 99 ? 0.3f : 0.36f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String text = count > 999 ? "999+" : String.valueOf(count);
        float ascent = paint.ascent();
        // Since ascent is negative, subtracting half of descent plus ascent moves the baseline so
        // the glyphs sit centred on the circle.
        canvas.drawText(text, radius, radius - ((paint.descent() + ascent) / 2.0f), paint);
        lruCache.put(key, icon);
        return icon;
    }

    public final Bitmap createLabelMarker(int color, Boolean dc, String label) {
        // The label is part of the key, so each distinct label adds a cache entry. A null dc is
        // keyed as "null" and drawn like false.
        String key = "s_" + color + "_" + dc + "_" + label;
        LruCache lruCache = this.bitmapCache;
        Bitmap bitmap = (Bitmap) lruCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        float density = this.density;
        float dotSize = 20.0f * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(-1);
        textPaint.setTextSize(11.0f * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The label takes its measured text width plus 12 dp of padding.
        float labelWidth = label != null ? textPaint.measureText(label) + (12.0f * density) : 0.0f;
        // At density 2.0 with a 50 px label: labelWidth is 74, the width is (int)(74 - 8 + 40) + 4
        // = 110 px; without a label it is 40 + 4 = 44 px.
        int width = ((int) ((label != null ? labelWidth - (4.0f * density) : 0.0f) + dotSize)) + ((int) (2.0f * density));
        // The extra 2 dp gives room for the shadow shape drawn 1 dp lower.
        int heightPx = (int) (dotSize + (2.0f * density));
        Bitmap icon = Bitmap.createBitmap(width, heightPx, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(icon, "createBitmap(...)");
        Canvas canvas = new Canvas(icon);
        if (label != null) {
            // label pill to the right of the dot
            RectF pill = new RectF(dotSize - (6.0f * density), 3.0f * density, width - (1.0f * density), heightPx - (3.0f * density));
            paint.setColor(855638016);
            RectF pillShadow = new RectF(pill.left, pill.top + (1.0f * density), pill.right, pill.bottom + (1.0f * density));
            float height = pill.height();
            float two = 2;
            // A corner radius of half the height makes both ends fully round.
            canvas.drawRoundRect(pillShadow, height / two, pill.height() / two, paint);
            paint.setColor(color);
            canvas.drawRoundRect(pill, pill.height() / two, pill.height() / two, paint);
            // The text starts 8 dp into the pill and is centred vertically with the same ascent
            // and descent offset used for counts.
            canvas.drawText(label, pill.left + (8.0f * density), pill.centerY() - ((textPaint.descent() + textPaint.ascent()) / two), textPaint);
        }
        float inset = 1.0f * density;
        // Only Boolean.TRUE gives the rounded square; false and null both give the circle.
        if (Intrinsics.areEqual(dc, Boolean.TRUE)) {
            float cornerRadius = 6.0f * density;
            paint.setColor(855638016);
            float dotEnd = dotSize - inset;
            canvas.drawRoundRect(inset, inset + inset, dotEnd, inset + dotEnd, cornerRadius, cornerRadius, paint);
            paint.setColor(-1);
            canvas.drawRoundRect(inset, inset, dotEnd, dotEnd, cornerRadius, cornerRadius, paint);
            paint.setColor(color);
            float ring = 2.6f * density;
            // The coloured square is inset 2.6 dp, with its corner radius reduced by the same
            // amount so the white ring keeps an even width.
            canvas.drawRoundRect(inset + ring, inset + ring, dotEnd - ring, dotEnd - ring, cornerRadius - ring, cornerRadius - ring, paint);
        } else {
            float center = dotSize / 2.0f;
            float radius = center - inset;
            paint.setColor(855638016);
            canvas.drawCircle(center, inset + center, radius, paint);
            paint.setColor(-1);
            canvas.drawCircle(center, center, radius, paint);
            paint.setColor(color);
            // The coloured disc is inset 2.2 dp within the white circle, leaving a white ring.
            canvas.drawCircle(center, center, radius - (2.2f * density), paint);
        }
        lruCache.put(key, icon);
        return icon;
    }
}
