/*
 * Copies of library code (Material EdgeTreatment and CalendarItemStyle, androidx.transition
 * PathMotion, emoji2 EmojiCompat) that the release build merged into StationWidgetUpdater. The
 * libraries do this work; this file stays out of the build (pom unbuilt.sources).
 */
package app.widget

import B1.g_2
import B1.p_2
import B1.z_2
import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.text.Editable
import android.text.Selection

/**
 * Implements a0.s_2 with the a and b overrides doing nothing for any arguments; isSpecialized and
 * drawEdge are open, so a subclass can replace them.
 */
open class StationWidgetUpdater : a0.s_2 {

    override fun a(start: Int, count: Int, extra: Int, flag: Boolean) {}

    override fun b(start: Int, count: Int, extra: Int, mode: Int) {}

    /**
     * The answer comes from the runtime type of the instance, so it depends on which subclass was
     * actually constructed.
     */
    open fun isSpecialized(): Boolean = this is g_2

    /**
     * Only endX reaches target.c, paired with a y of 0; offset and fraction do not affect the
     * call.
     */
    open fun drawEdge(endX: Float, offset: Float, fraction: Float, target: z_2) {
        target.c(endX, 0.0f)
    }

    companion object {
        @JvmStatic
        fun fromStyle(context: Context, styleResId: Int): StationWidgetUpdater {
            // The condition passed here is false only when styleResId is 0, which is the case the
            // message names.
            T0.d_2.f("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val array = context.obtainStyledAttributes(styleResId, Y0.a_2.x)
            // Attribute indices map to left 0, top 2, right 1 and bottom 3. For example, offsets
            // 4, 6, 8 and 10 at indices 0 to 3 give Rect(4, 8, 6, 10). An absent attribute yields
            // 0.
            val rect = Rect(
                array.getDimensionPixelOffset(0, 0),
                array.getDimensionPixelOffset(2, 0),
                array.getDimensionPixelOffset(1, 0),
                array.getDimensionPixelOffset(3, 0),
            )
            A.a_2.k(context, array, 4)
            A.a_2.k(context, array, 9)
            A.a_2.k(context, array, 7)
            array.getDimensionPixelSize(8, 0)
            p_2.a(context, array.getResourceId(5, 0), array.getResourceId(6, 0)).a()
            // Every read from array happens above this call, because a TypedArray must not be used
            // after recycle.
            array.recycle()
            val style = StationWidgetUpdater()
            // The Rect holds plain ints already copied out of the array, so reading them after
            // recycle is fine.
            T0.d_2.g(rect.left)
            T0.d_2.g(rect.top)
            T0.d_2.g(rect.right)
            T0.d_2.g(rect.bottom)
            return style
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        /**
         * Διαγράφει κείμενο γύρω από τον κέρσορα (μόνο χωρίς επιλογή). Με [inCodePoints] τα μήκη
         * μετρούν code points· η περιοχή επεκτείνεται ώστε να καλύπτει ολόκληρα spans.
         */
        @JvmStatic
        fun deleteSurroundingText(
            connection: k0.b_2,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean,
        ): Boolean {
            // A null editable or a negative length rejects the request before any text changes.
            if (editable == null || beforeLength < 0 || afterLength < 0) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor qualifies; a range selection, or no selection (-1), returns
            // false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) return false

            var start: Int
            var end: Int
            if (inCodePoints) {
                // Προς τα πίσω: ένα ζεύγος surrogate μετρά ως ένα code point.
                start = -1
                val remainingBefore = Math.max(beforeLength, 0)
                if (selectionStart >= 0 && editable.length >= selectionStart && remainingBefore >= 0) {
                    // Walks left from the cursor. An unpaired surrogate leaves start at -1. For
                    // example, in a text of "a" followed by an emoji with the cursor at 3 and
                    // beforeLength 1, the low surrogate at 2 and the high surrogate at 1 count
                    // once, so start becomes 1.
                    var index = selectionStart
                    var remaining = remainingBefore
                    var waitingForHigh = false
                    while (true) {
                        if (remaining == 0) {
                            start = index
                            break
                        }
                        index--
                        if (index < 0) {
                            // Asking for more code points than exist clamps start to 0, unless the
                            // text begins in the middle of a pair.
                            if (!waitingForHigh) start = 0
                            break
                        }
                        val ch = editable[index]
                        if (waitingForHigh) {
                            if (!Character.isHighSurrogate(ch)) break
                            remaining--
                            waitingForHigh = false
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                        } else if (Character.isHighSurrogate(ch)) {
                            break
                        } else {
                            waitingForHigh = true
                        }
                    }
                }

                // Προς τα εμπρός, με τον ίδιο κανόνα.
                end = -1
                val remainingAfter = Math.max(afterLength, 0)
                val length = editable.length
                if (selectionEnd >= 0 && length >= selectionEnd && remainingAfter >= 0) {
                    // Mirrors the backward walk: a high surrogate followed by a low one counts as
                    // one code point. A stray low surrogate, or a high surrogate with no low one
                    // after it, leaves end at -1. Reaching the end of the text clamps end to
                    // length.
                    var index = selectionEnd
                    var remaining = remainingAfter
                    var waitingForLow = false
                    while (true) {
                        if (remaining == 0) {
                            end = index
                            break
                        }
                        if (index >= length) {
                            if (!waitingForLow) end = length
                            break
                        }
                        val ch = editable[index]
                        if (waitingForLow) {
                            if (!Character.isLowSurrogate(ch)) break
                            remaining--
                            index++
                            waitingForLow = false
                        } else if (!Character.isSurrogate(ch)) {
                            remaining--
                            index++
                        } else if (Character.isLowSurrogate(ch)) {
                            break
                        } else {
                            index++
                            waitingForLow = true
                        }
                    }
                }
                // A broken pair on either side cancels the whole deletion.
                if (start == -1 || end == -1) return false
            } else {
                // In code-unit mode the range is only clamped. For example, cursor 3, before 5 and
                // after 2 on a 4-character text give [0, 4).
                start = Math.max(selectionStart - beforeLength, 0)
                end = Math.min(selectionEnd + afterLength, editable.length)
            }

            // Text is deleted only when at least one i0.w span overlaps the range. With none, the
            // method returns false and leaves the text unchanged.
            val spans = editable.getSpans(start, end, i0.w::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    // For example, a range [5, 7) overlapped by a span at [4, 9) widens to [4, 9).
                    start = Math.min(spanStart, start)
                    end = Math.max(spanEnd, end)
                }
                // The widened bounds are clamped to the text again before deleting.
                val from = Math.max(start, 0)
                val to = Math.min(end, editable.length)
                connection.beginBatchEdit()
                editable.delete(from, to)
                connection.endBatchEdit()
                return true
            }
            return false
        }
    }
}
