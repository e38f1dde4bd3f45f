package gr.evveren.fortisi.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** Adapts the navigation overlay cards for landscape / large-width screens. The top trip-info box
 *  and the bottom instruction card become narrower cards on the left, the alert moves top-right,
 *  and the map's keep-clear padding is updated to match. In portrait the cards span the width.
 *  Everything is wrapped so a layout mismatch can never crash.
 *
 *  <p>Structural invariant: the container FrameLayout's children, in order:
 *  <pre>
 *   1 the top trip info box
 *   2 the alert toast
 *   3 the bottom instruction + controls card
 *  </pre>
 *  The map padding is derived from the boxes' current rects. The map is addressed via the
 *  activity's googleMap field. */
public final class NavLand implements View.OnLayoutChangeListener {

    /** Whether the bottom instruction card is minimized. Static so it is remembered across
     *  nav re-creations within the process. */
    private static boolean minimized;
    /** Whether the top trip-info box is collapsed. Static for the same reason. */
    private static boolean topMini;
    /**
     * setTag(int, Object) needs a key shaped like an app resource id; the 0x7F high byte meets
     * that.
     */
    private static final int TAG_HIDDEN = 0x7F0F0F01;          // marks views we hid

    /**
     * Weak, so this static slot never keeps a finished screen's views alive. mapReady() reaches
     * only the most recently installed instance.
     */
    private static WeakReference<NavLand> current = new WeakReference<>(null);

    private final WeakReference<Activity> act;
    private final FrameLayout root;
    private final View top;      // trip info
    private final View alert;    // alert toast
    private final View bottom;   // instruction card
    /**
     * Entries are never removed, so captured sizes last as long as this instance.
     */
    private final Map<TextView, Float> baseSize = new HashMap<>();
    private int lastL = -1, lastT = -1, lastR = -1, lastB = -1, tpL = -1, tpT = -1, tpR = -1, tpB = -1;
    private int iconSize = -1;
    /** The bottom card's arrival line, once compactEta has seen it. */
    private TextView eta;
    private CharSequence exitLabel;

    private NavLand(Activity a, FrameLayout root) {
        this.act = new WeakReference<>(a);
        this.root = root;
        this.top = root.getChildAt(1);
        this.alert = root.getChildAt(2);
        this.bottom = root.getChildAt(3);
    }

    public static void install(Activity a, View container) {
        try {
            // Children 1 to 3 are read by index, so fewer than four children means there is
            // nothing to adapt.
            if (!(container instanceof FrameLayout) || ((FrameLayout) container).getChildCount() < 4) return;
            NavLand me = new NavLand(a, (FrameLayout) container);
            container.addOnLayoutChangeListener(me);
            me.top.addOnLayoutChangeListener(me);
            me.bottom.addOnLayoutChangeListener(me);
            // Tapping the bottom card toggles its minimized mode.
            me.bottom.setClickable(true);
            me.bottom.setOnClickListener(v -> {
                minimized = !minimized;
                me.applyMinimized();
                // Posted so the new mode's width and gravity are applied after the visibility
                // changes take effect.
                me.root.post(me::apply);
            });
            // Tapping the top box toggles its collapsed mode.
            me.top.setClickable(true);
            me.top.setOnClickListener(v -> {
                topMini = !topMini;
                me.applyTopMini();
                me.root.post(me::apply);
            });
            // Runs before the first layout so the persisted modes show from the first frame. The
            // posted apply() then fixes sizes and padding.
            me.applyMinimized();          // apply persisted modes synchronously
            me.applyTopMini();
            current = new WeakReference<>(me);
        } catch (Throwable ignored) {}
    }

    /** Forces one fresh apply(), re-sending the map padding even if it is unchanged. */
    public static void mapReady() {
        NavLand me = current.get();
        if (me == null) return;
        me.lastL = me.lastT = me.lastR = me.lastB = -1;   // force mapPadding() to re-call the map
        me.root.post(me::apply);
    }

    @Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int orr, int ob) {
        // Deferred so the layout param writes in apply() don't re-enter the current layout pass.
        root.post(this::apply);
    }

    private int dp(int d) { return Math.round(d * root.getResources().getDisplayMetrics().density); }

    /** (Re)apply the layout for the current orientation + insets, then the map padding. */
    private void apply() {
        try {
            int w = root.getWidth(), h = root.getHeight();
            if (w == 0 || h == 0) return;
            // Re-assert the persisted compact modes on every pass.
            if (minimized) applyMinimized();
            if (topMini) applyTopMini();
            // Landscape is judged from the container's own aspect ratio, not the device
            // orientation.
            boolean land = w > h;
            int IL = 0, IR = 0, IT = 0, IB = 0;
            WindowInsets wi = root.getRootWindowInsets();
            if (wi != null) {
                IL = wi.getSystemWindowInsetLeft();  IR = wi.getSystemWindowInsetRight();
                IT = wi.getSystemWindowInsetTop();   IB = wi.getSystemWindowInsetBottom();
            }
            int m = dp(8);
            // Landscape: 40% of the width, capped at 440 dp, but at least min(300 dp, half the width).
            int cardW = land ? Math.max(Math.min((int) (w * 0.40f), dp(440)), Math.min(dp(300), w / 2)) : ViewGroup.LayoutParams.MATCH_PARENT;

            // The scale is relative to the captured base, so portrait's 1.0 restores the original
            // sizes.
            boolean t = texts(bottom, land ? 0.86f : 1.0f);
            t |= texts(top, land ? 0.80f : 1.0f);
            t |= compactTop(land);
            // A collapsed top box wraps its content in both orientations.
            t |= card(top, topMini ? ViewGroup.LayoutParams.WRAP_CONTENT : cardW,
                    !land && !topMini ? Gravity.TOP : Gravity.TOP | Gravity.START,
                    IL + m, !land && !topMini ? IR + m : 0);
            // Only landscape shrinks a minimized bottom card to content width. In portrait it
            // stays full width but loses its right margin.
            boolean mini = minimized && land;
            t |= card(bottom, mini ? ViewGroup.LayoutParams.WRAP_CONTENT : cardW,
                    !land && !minimized ? Gravity.BOTTOM : Gravity.BOTTOM | Gravity.START,
                    IL + m, !land && !minimized ? IR + m : 0);
            t |= compactEta(land);
            if (alert != null && alert.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams al = (FrameLayout.LayoutParams) alert.getLayoutParams();
                int ag = land ? Gravity.TOP | Gravity.END : Gravity.TOP | Gravity.START;
                // In portrait the toast sits 150 dp below the top inset. In landscape it is
                // top-right, 72 dp clear of the right inset.
                int at = land ? IT + m : IT + dp(150);
                int al2 = land ? 0 : dp(12);
                int ar = land ? IR + dp(72) : 0;
                if (al.gravity != ag || al.topMargin != at || al.leftMargin != al2 || al.rightMargin != ar) {
                    al.gravity = ag; al.topMargin = at; al.leftMargin = al2; al.rightMargin = ar;
                    alert.setLayoutParams(al);
                    t = true;
                }
            }
            // A layout write happened: wait for the resulting layout pass before padding the map.
            if (t) return;

            // Keep the map clear of the overlay boxes, derived from their current rects.
            int gap = dp(8);
            // This right-side band is reserved in both orientations.
            int rightBand = dp(56);
            if (land) {
                // Example: top right 820, bottom right 800, gap 16 gives a left padding of 836,
                // clearing the wider of the two left cards.
                mapPadding(Math.max(top.getRight(), bottom.getRight()) + gap, IT + gap, rightBand + IR, IB + gap);
            } else {
                // Bottom padding is the distance from the card's top to the container's bottom.
                // Example: h = 2000, card top 1600, gap 16 gives 416.
                mapPadding(0, top.getBottom() + gap, rightBand, h - bottom.getTop() + gap);
            }
        } catch (Throwable ignored) {}
    }

    /** Sets width, gravity and horizontal margins of a card; returns true if anything changed. */
    private boolean card(View c, int w, int gravity, int l, int r) {
        if (c == null || !(c.getLayoutParams() instanceof FrameLayout.LayoutParams)) return false;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) c.getLayoutParams();
        if (lp.width == w && lp.gravity == gravity && lp.leftMargin == l && lp.rightMargin == r) return false;
        lp.width = w; lp.gravity = gravity; lp.leftMargin = l; lp.rightMargin = r;
        c.setLayoutParams(lp);
        return true;        // changed
    }

    /** Scale every TextView under {@code v} to a ratio of its original size (captured once per view),
     *  the minimized card's arrival line aside (compactEta alone sizes it then),
     *  so repeated passes never compound. Returns true if it changed any text size. */
    private boolean texts(View v, float landScale) {
        if (minimized && v == eta) return false;
        boolean changed = false;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // The base size is captured the first time a view is seen, so every later scale is
            // measured from the unscaled size.
            Float baseF = baseSize.get(tv);
            if (baseF == null) {
                baseF = tv.getTextSize();
                baseSize.put(tv, baseF);
            }
            float base = baseF * landScale;
            // The 0.5 px tolerance keeps passes converging. Each size write makes apply() return
            // early and triggers another layout pass, so float rounding must not count as a
            // change.
            if (Math.abs(tv.getTextSize() - base) > 0.5f) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, base);
                changed = true;
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                changed |= texts(vg.getChildAt(i), landScale);
            }
        }
        return changed;
    }

    /** Tightens the top box in landscape or collapsed mode: smaller padding, a 36 dp icon and its
     *  second row hidden. Restores the captured originals otherwise. Returns true if anything changed. */
    private boolean compactTop(boolean land) {
        if (!(top instanceof ViewGroup) || ((ViewGroup) top).getChildCount() == 0) return false;
        View first = ((ViewGroup) top).getChildAt(0);
        if (!(first instanceof ViewGroup)) return false;
        ViewGroup box = (ViewGroup) first;
        // Negative means not yet captured. The originals are read once, before this method first
        // changes them, so portrait can restore them.
        if (tpL < 0) {
            tpL = box.getPaddingLeft();
            tpT = box.getPaddingTop();
            tpR = box.getPaddingRight();
            tpB = box.getPaddingBottom();
        }
        boolean small = land || topMini;
        int pl = small ? dp(12) : tpL;
        int pt = small ? dp(6) : tpT;
        int pr = small ? dp(14) : tpR;
        int pb = small ? dp(6) : tpB;
        boolean changed = false;
        if (box.getPaddingLeft() != pl || box.getPaddingTop() != pt || box.getPaddingRight() != pr
                || box.getPaddingBottom() != pb) {
            box.setPadding(pl, pt, pr, pb);
            changed = true;
        }
        if (box.getChildCount() > 0 && box.getChildAt(0) instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) box.getChildAt(0);
            if (row.getChildCount() > 0 && row.getChildAt(0) instanceof ImageView) {
                View icon = row.getChildAt(0);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                // The icon's original width is captured once and used for both width and height on
                // restore.
                if (iconSize < 0) iconSize = lp.width;
                int size = small ? dp(36) : iconSize;
                if (lp.width != size) {
                    lp.width = size; lp.height = size;
                    icon.setLayoutParams(lp);
                    changed = true;
                }
            }
        }
        if (box.getChildCount() > 1) {
            View second = box.getChildAt(1);
            boolean wasVisible = second.getVisibility() == View.VISIBLE;
            hide(second, small);
            changed |= wasVisible != (second.getVisibility() == View.VISIBLE);
        }
        return changed;
    }

    /** Toggle the top trip-info box between collapsed and the full info panel. */
    private void applyTopMini() {
        try {
            // Any mismatch in this nesting throws, and the catch turns the toggle into a no-op.
            ViewGroup main = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) top).getChildAt(0)).getChildAt(0)).getChildAt(1);
            hide(main.getChildAt(1), topMini);
            if (main.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main.getLayoutParams();
                int w = topMini ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                float wt = topMini ? 0f : 1f;
                if (lp.width != w || lp.weight != wt) {
                    lp.width = w; lp.weight = wt;                      // content width ↔ weighted fill
                    main.setLayoutParams(lp);
                }
            }
            // Swapped on every toggle so the description matches the current mode.
            top.setContentDescription(topMini ? "Πάτα για όλη την οδηγία" : "Πάτα για μικρό banner");
        } catch (Throwable ignored) {}
    }

    /** Minimize/restore the bottom card: hides its second and third rows and part of the first,
     *  and moves the exit label text into the content description while minimized. */
    private void applyMinimized() {
        try {
            if (!(bottom instanceof ViewGroup) || ((ViewGroup) bottom).getChildCount() == 0) return;
            View inner = ((ViewGroup) bottom).getChildAt(0);
            if (!(inner instanceof ViewGroup)) return;
            ViewGroup card = (ViewGroup) inner;
            boolean hide = minimized;
            // Only rows 1 and 2 are hidden; any later rows stay visible.
            for (int i = 1; i < card.getChildCount() && i <= 2; i++) hide(card.getChildAt(i), hide);
            if (card.getChildAt(0) instanceof ViewGroup) {
                ViewGroup g0 = (ViewGroup) card.getChildAt(0);
                if (g0.getChildCount() > 0 && g0.getChildAt(0) instanceof ViewGroup
                        && ((ViewGroup) g0.getChildAt(0)).getChildCount() > 1) {
                    hide(((ViewGroup) g0.getChildAt(0)).getChildAt(1), hide);
                }
                if (g0.getChildCount() > 1 && g0.getChildAt(1) instanceof TextView) {
                    TextView rec = (TextView) g0.getChildAt(1);
                    // The label moves into the content description, so it is still announced while
                    // its text is blank.
                    if (hide && rec.getText().length() > 0) {
                        exitLabel = rec.getText();
                        rec.setText("");
                        rec.setContentDescription(exitLabel);
                    } else if (!hide && exitLabel != null && rec.getText().length() == 0) {
                        rec.setText(exitLabel);                            // restore the captured label
                    }
                }
            }
            int rowV = dp(hide ? 6 : 12);
            // Only top padding is compared; the bottom is always written to the same value.
            if (card.getPaddingTop() != rowV) card.setPadding(card.getPaddingLeft(), rowV, card.getPaddingRight(), rowV);
            bottom.setContentDescription(hide ? "Πάτα για περισσότερα" : "Πάτα για ελαχιστοποίηση");
        } catch (Throwable ignored) {}
    }

    /** Adjusts the first row of the bottom card and scales its last TextView (single line while
     *  minimized). Returns true if anything changed. */
    private boolean compactEta(boolean land) {
        try {
            ViewGroup card = (ViewGroup) ((ViewGroup) bottom).getChildAt(0);
            View rec = ((ViewGroup) card.getChildAt(0)).getChildAt(0);
            boolean t = false;
            if (rec.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rec.getLayoutParams();
                // This follows the minimized flag alone, in either orientation.
                int width = minimized ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                float weight = minimized ? 0f : 1f;
                int want = minimized ? dp(12) : 0;
                if (lp.width != width || lp.weight != weight || lp.rightMargin != want) {
                    lp.width = width; lp.weight = weight; lp.rightMargin = want;
                    rec.setLayoutParams(lp); t = true;
                }
            }
            View last = card.getChildAt(card.getChildCount() - 1);
            // This scaling applies only when the card has more than three children.
            if (last instanceof TextView && card.getChildCount() > 3) {
                TextView et = (TextView) last;
                eta = et;
                Float b = baseSize.get(et);
                if (b == null) {
                    b = et.getTextSize();
                    baseSize.put(et, b);
                }
                float scale = 1f;
                if (minimized) {
                    // Minimized takes precedence over landscape. Example: a 40 px base gives 28.8
                    // px minimized and 34.4 px in landscape.
                    scale = 0.72f;
                } else if (land) {
                    scale = 0.86f;
                }
                float target = b * scale;
                if (Math.abs(et.getTextSize() - target) > 0.5f) {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, target);
                    t = true;
                }
                int lines = minimized ? 1 : Integer.MAX_VALUE;
                if (et.getMaxLines() != lines) {
                    et.setMaxLines(lines);
                    et.setEllipsize(minimized ? TextUtils.TruncateAt.END : null);
                    // This returns true at once because any change already forces another pass.
                    return true;
                }
            }
            return t;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Hides a visible view and tags it; only shows again views this class hid. */
    private static void hide(View v, boolean hide) {
        if (v == null) return;
        if (hide) {
            // Only views that are visible get tagged, so a view already hidden by other code is
            // never shown by a later restore.
            if (v.getVisibility() == View.VISIBLE) { v.setTag(TAG_HIDDEN, Boolean.TRUE); v.setVisibility(View.GONE); }
        } else {
            if (Boolean.TRUE.equals(v.getTag(TAG_HIDDEN))) { v.setTag(TAG_HIDDEN, null); v.setVisibility(View.VISIBLE); }
        }
    }

    private void mapPadding(int l, int t, int r, int b) throws Exception {
        // Skip if unchanged since the last successful call.
        if (l == lastL && t == lastT && r == lastR && b == lastB) return;
        Activity a = act.get(); if (a == null) return;
        // Until the map is ready there is nothing to pad; the padding is sent again by mapReady().
        GoogleMap map = a instanceof NavigationActivity ? ((NavigationActivity) a).googleMap : null;
        if (map == null) return;
        map.setPadding(l, t, r, b);
        // Stored only after the call succeeds, so a failed call is retried on the next pass
        // instead of being skipped as unchanged.
        lastL = l; lastT = t; lastR = r; lastB = b;
    }
}
