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
    public final LruCache bitmapCache;
    public final float density;

    public MarkerIconFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.density = context.getResources().getDisplayMetrics().density;
        // The cache holds up to 400 bitmaps for both marker kinds. The "c_" and "s_" key prefixes
        // keep the two kinds apart.
        this.bitmapCache = new LruCache(400);
    }

    public final Bitmap createCountMarker(int i, int i2) {
        // Every distinct colour and count pair gets its own cached bitmap.
        String str = "c_" + i + "_" + i2;
        LruCache lruCache = this.bitmapCache;
        Bitmap bitmap = (Bitmap) lruCache.get(str);
        if (bitmap != null) {
            return bitmap;
        }
        // The diameter in dp grows with the digit count. For example, count 42 at density 2 gives
        // 34 × 2 = 68 px square.
        int sizePx = i2 < 10 ? 30 : i2 < 100 ? 34 : 38;
        float f = this.density;
        int i3 = (int) (sizePx * f);
        Bitmap createBitmap = Bitmap.createBitmap(i3, i3, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(1);
        float f2 = i3 / 2.0f;
        paint.setColor(855638016);
        // The drawing order is a translucent shadow 1dp lower, then a white ring, then the
        // coloured disc inset 2.5dp.
        canvas.drawCircle(f2, (1.0f * f) + f2, f2 - (f * 0.5f), paint);
        paint.setColor(-1);
        canvas.drawCircle(f2, f2, f2 - (f * 0.5f), paint);
        paint.setColor(i);
        canvas.drawCircle(f2, f2, f2 - (2.5f * f), paint);
        paint.setColor(-1);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is smaller from 100 upward, and counts above 999 are capped to "999+".
        paint.setTextSize(i3 * (i2 > 99 ? 0.3f : 0.36f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String str2 = i2 > 999 ? "999+" : String.valueOf(i2);
        float ascent = paint.ascent();
        // The baseline is shifted by half of ascent plus descent so the glyphs centre vertically.
        canvas.drawText(str2, f2, f2 - ((paint.descent() + ascent) / 2.0f), paint);
        lruCache.put(str, createBitmap);
        return createBitmap;
    }

    public final Bitmap createLabelMarker(int i, Boolean bool, String str) {
        // The label is part of the key, so each distinct label adds a cache entry. A null bool is
        // keyed as "null" and drawn like false.
        String str2 = "s_" + i + "_" + bool + "_" + str;
        LruCache lruCache = this.bitmapCache;
        Bitmap bitmap = (Bitmap) lruCache.get(str2);
        if (bitmap != null) {
            return bitmap;
        }
        float density = this.density;
        float f = 20.0f * density;
        Paint paint = new Paint(1);
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        paint2.setTextSize(11.0f * density);
        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        float measureText = str != null ? paint2.measureText(str) + (12.0f * density) : 0.0f;
        // The width is the 20dp dot plus text width, plus 12dp padding, minus 4dp overlap, plus
        // 2dp. For example, at density 2 with 60px text: 60+24−8+40+4 = 120 px. Without a label it
        // is 22dp.
        int i3 = ((int) ((str != null ? measureText - (4.0f * density) : 0.0f) + f)) + ((int) (2.0f * density));
        int i4 = (int) (f + (2.0f * density));
        Bitmap createBitmap = Bitmap.createBitmap(i3, i4, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(createBitmap);
        if (str != null) {
            // label pill to the right of the dot
            RectF rectF = new RectF(f - (6.0f * density), 3.0f * density, i3 - (1.0f * density), i4 - (3.0f * density));
            paint.setColor(855638016);
            RectF rectF2 = new RectF(rectF.left, rectF.top + (1.0f * density), rectF.right, rectF.bottom + (1.0f * density));
            float height = rectF.height();
            float f3 = 2;
            canvas.drawRoundRect(rectF2, height / f3, rectF.height() / f3, paint);
            paint.setColor(i);
            canvas.drawRoundRect(rectF, rectF.height() / f3, rectF.height() / f3, paint);
            canvas.drawText(str, rectF.left + (8.0f * density), rectF.centerY() - ((paint2.descent() + paint2.ascent()) / f3), paint2);
        }
        float f4 = 1.0f * density;
        // Only Boolean.TRUE gives the rounded square. False and null both give the circle.
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            float f7 = 6.0f * density;
            paint.setColor(855638016);
            float f6 = f - f4;
            canvas.drawRoundRect(f4, f4 + f4, f6, f4 + f6, f7, f7, paint);
            paint.setColor(-1);
            canvas.drawRoundRect(f4, f4, f6, f6, f7, f7, paint);
            paint.setColor(i);
            float f8 = 2.6f * density;
            canvas.drawRoundRect(f4 + f8, f4 + f8, f6 - f8, f6 - f8, f7 - f8, f7 - f8, paint);
        } else {
            float f9 = f / 2.0f;
            float f10 = f9 - f4;
            paint.setColor(855638016);
            canvas.drawCircle(f9, f4 + f9, f10, paint);
            paint.setColor(-1);
            canvas.drawCircle(f9, f9, f10, paint);
            paint.setColor(i);
            canvas.drawCircle(f9, f9, f10 - (2.2f * density), paint);
        }
        lruCache.put(str2, createBitmap);
        return createBitmap;
    }
}
