/*
 * Copies of library code (androidx.core, emoji2, customview, Material, play-services-maps, Kotlin
 * stdlib, ViewDragHelper.Callback) that the release build merged into StationUtils. The libraries do
 * this work; this file stays out of the build (pom unbuilt.sources).
 */
package app.stations

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout

import gr.evveren.fortisi.ui.NavTo

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.WeakHashMap
import java.util.zip.GZIPInputStream

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import android.support.v4.media.session.b_2
import B1.z_2
import G0.o_2
import P.k_2
import R.m_2
import app.view.M_2
import app.view.N_2
import app.station.Evse
import app.station.Price
import app.station.Snapshot
import app.station.Station
import app.station.Tariff

/**
 * Holds static helpers in its companion object, plus abstract and open hooks for subclasses. The
 * only state shared across calls is the two pairs of reflection caches used by
 * dispatchKeyEventForWindow.
 */
abstract class StationUtilsMerged {
    companion object {

        /**
         * The action bar's onMenuKeyEvent(KeyEvent) method, found by reflection on first need. It
         * stays null when the lookup fails.
         */
        @JvmField var onMenuKeyEventMethod: Method? = null

        /**
         * Set after the first lookup whether or not it found the method, so later calls skip the
         * reflection. These fields are not synchronized.
         */
        @JvmField var menuKeyMethodLookedUp = false

        /**
         * Finds one of two table entries in the big-endian directory at the buffer's position and
         * returns a j0.b_2 whose fields d, a, b and c come from the little-endian data at that
         * entry. Any miss throws IOException. Reads go through a duplicate, so the caller's buffer
         * keeps its own position and byte order.
         */
        @JvmStatic @Throws(IOException::class) fun readMetadata(buffer: MappedByteBuffer): j0.b_2 {
            val duplicate = buffer.duplicate()
            duplicate.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte leading field of the header.
            duplicate.position(duplicate.position() + 4)
            // Read and verify the table count.
            val size: Int = duplicate.short.toInt() and 65535
            // The count is read as unsigned, so 0xFFFF becomes 65535, not -1. Counts above 100 are
            // rejected before any record is read; exactly 100 passes.
            if (size > 100) throw IOException("Cannot read metadata.")
            // Skips the 6 bytes after the count, leaving the position on the first 16-byte record.
            duplicate.position(duplicate.position() + 6)

            // Find the offset of the metadata table.
            var offset: Long = -1
            // Each record is 16 bytes: tag, 4 skipped bytes, offset, 4 skipped bytes. With size 3
            // the loop reads at most 48 bytes. Offset is reset to -1 after each non-matching
            // record, so it survives only when a tag matches and the loop breaks.
            for (i in 0 until size) {
                val type: Int = duplicate.int
                duplicate.position(duplicate.position() + 4)
                // Masking gives the unsigned value of the signed int: a stored 0x80000000 reads as
                // -2147483648 and becomes 2147483648.
                offset = duplicate.int.toLong() and 4294967295L
                duplicate.position(duplicate.position() + 4)
                if (1835365473 == type) break
                offset = -1
            }

            if (offset != -1L) {
                // The offset counts from index 0 of the buffer, so the skip is relative to where
                // the record loop stopped. For example, offset 200 with position 44 moves 156
                // bytes forward.
                val offsetToSkip: Int = (offset - duplicate.position()).toInt()
                duplicate.position(duplicate.position() + offsetToSkip)

                // Skips 12 bytes of the table's header to reach its entry count.
                duplicate.position(duplicate.position() + 12)
                // Read the number of entries of the metadata table.
                val columns: Long = duplicate.int.toLong() and 4294967295L
                // Each entry is 12 bytes: id, offset from the table start, and a third int that is
                // read and dropped. The first entry whose id matches either constant wins.
                for (i in 0 until columns) {
                    val columnId: Int = duplicate.int
                    val columnOffset: Long = duplicate.int.toLong() and 4294967295L
                    duplicate.int
                    if (1164798569 == columnId || 1701669481 == columnId) {
                        // The entry offset is relative to the table, so the table offset is added
                        // back.
                        duplicate.position((columnOffset + offset).toInt())
                        val metadata = j0.b_2()
                        // From here reads are little-endian. tablePosition is the current position
                        // plus the int stored at that position.
                        duplicate.order(ByteOrder.LITTLE_ENDIAN)
                        val tablePosition: Int = duplicate.position() + duplicate.getInt(duplicate.position())
                        metadata.d = duplicate
                        metadata.a = tablePosition
                        // b steps back from tablePosition by the signed int stored there, and c is
                        // the 16-bit value at b. For example, tablePosition 120 holding 8 gives b
                        // 112.
                        metadata.b = tablePosition - duplicate.getInt(tablePosition)
                        metadata.c = (metadata.d as ByteBuffer).getShort(metadata.b).toInt()
                        return metadata
                    }
                }
            }
            // Reached when no record matched, or when the table had no matching entry.
            throw IOException("Cannot read metadata.")
        }

        /**
         * Resolves a stateful tint to one fixed color for the combined states of the layout and
         * the toggle. Nothing happens for a null drawable, a null tint or a stateless tint.
         */
        @JvmStatic fun applyStatefulIconTint(
            layout: TextInputLayout,
            toggle: CheckableImageButton,
            tint: ColorStateList?
        ) {
            val toggleIcon = toggle.drawable
            if (toggle.drawable != null && tint != null && tint.isStateful) {
                val layoutState = layout.drawableState
                val toggleState = toggle.drawableState
                val stateLen = layoutState.size
                // The merged set is the layout's states followed by the toggle's. With 2 layout
                // states and 1 toggle state it has 3 entries, and the toggle's state is copied to
                // index 2.
                val stateSet = Arrays.copyOf(layoutState, layoutState.size + toggleState.size)
                System.arraycopy(toggleState, 0, stateSet, stateLen, toggleState.size)
                // The tint's default color is used when no state in the merged set matches.
                val iconTint = tint.getColorForState(stateSet, tint.defaultColor)
                // mutate keeps the tint off other drawables that share the same constant state.
                // Setting the mutated drawable back makes the button show it.
                val drawable = toggleIcon.mutate()
                drawable.setTintList(ColorStateList.valueOf(iconTint))
                toggle.setImageDrawable(drawable)
            }
        }

        /**
         * Rounds half up through Math.round and clamps to the Int range instead of wrapping: 3.0e9
         * gives Int.MAX_VALUE, 2.5 gives 3, and -2.5 gives -2. NaN throws.
         */
        @JvmStatic fun roundToIntClamped(num: Double): Int {
            if (java.lang.Double.isNaN(num)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // The clamps run before Math.round, so its Long result always fits in an Int when
            // narrowed.
            if (num > 2147483647) {
                return Int.MAX_VALUE
            }
            return if (num < -2147483648) {
                Int.MIN_VALUE
            } else Math.round(num).toInt()
        }

        /**
         * Derives the toggle's interaction flags from its listeners. It is focusable with either
         * listener, clickable and pressable only with a click listener, and long-clickable only
         * with a long-click listener. With just a long-click listener it is focusable and
         * long-clickable but not clickable.
         */
        @JvmStatic fun updateClickableState(
            toggle: CheckableImageButton,
            longClickListener: View.OnLongClickListener?
        ) {
            val hasClick: Boolean = toggle.hasOnClickListeners()
            val hasToggleOnLongClickListener: Boolean = longClickListener != null
            val clickable: Boolean = hasClick || hasToggleOnLongClickListener
            toggle.isFocusable = clickable
            toggle.isClickable = hasClick
            toggle.setPressable(hasClick)
            toggle.isLongClickable = hasToggleOnLongClickListener
            // Accessibility services skip the toggle only when it has neither listener.
            toggle.importantForAccessibility =
                if (!clickable) View.IMPORTANT_FOR_ACCESSIBILITY_NO else View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }

        @JvmStatic fun setDrawableTint(drawable: Drawable, color: Int) {
            drawable.setTint(color)
        }

        /**
         * Reads a Parcelable from the nested "map_state" bundle of transitionBundle. Returns null
         * when that bundle or the key is missing.
         */
        @JvmStatic fun getMapStateParcelable(transitionBundle: Bundle, key: String): Parcelable? {
            val classLoader: ClassLoader? = StationUtils::class.java.classLoader
            o_2.b(classLoader)
            // The class loader is set on the outer bundle before getBundle and on the nested one
            // before getParcelable. Each bundle unparcels its own contents and needs a loader that
            // can find the app's Parcelable classes.
            transitionBundle.setClassLoader(classLoader)
            val bundle = transitionBundle.getBundle("map_state")
            if (bundle == null) return null
            bundle.setClassLoader(classLoader)
            return bundle.getParcelable<Parcelable>(key)
        }

        /**
         * Copies the map options, street view options and camera from from's nested bundle into
         * to's, plus the "position" string and the low-bit ambient flag. Keys missing in from
         * leave to untouched, and a null bundle on either side copies nothing.
         */
        @JvmStatic fun copyMapOptions(from: Bundle?, to: Bundle?) {
            if (from == null || to == null) {
                return
            }
            var parcelable: Parcelable? = getMapStateParcelable(from, "MapOptions")
            if (parcelable != null) {
                putMapStateParcelable(to, "MapOptions", parcelable)
            }
            parcelable = getMapStateParcelable(from, "StreetViewPanoramaOptions")
            if (parcelable != null) {
                putMapStateParcelable(to, "StreetViewPanoramaOptions", parcelable)
            }
            parcelable = getMapStateParcelable(from, "camera")
            if (parcelable != null) {
                putMapStateParcelable(to, "camera", parcelable)
            }
            // containsKey guards the copy, so a missing position never writes a null string into
            // to.
            if (from.containsKey("position")) {
                to.putString("position", from.getString("position"))
            }
            val A_LONG_TIME_STRING: String = "com.google.android.wearable.compat.extra.LOWBIT_AMBIENT"
            if (from.containsKey(A_LONG_TIME_STRING)) {
                to.putBoolean(A_LONG_TIME_STRING, from.getBoolean(A_LONG_TIME_STRING, false))
            }
        }

        /**
         * Adds value under key in to's nested "map_state" bundle, creating that bundle when absent
         * and keeping entries already in it.
         */
        @JvmStatic fun putMapStateParcelable(to: Bundle, key: String, value: Parcelable) {
            val classLoader: ClassLoader? = StationUtils::class.java.classLoader
            o_2.b(classLoader)
            to.setClassLoader(classLoader)
            var bundle: Bundle? = to.getBundle("map_state")
            if (bundle == null) {
                bundle = Bundle()
            }
            bundle.setClassLoader(classLoader)
            bundle.putParcelable(key, value)
            // The nested bundle is put back every time, which is what stores a newly created one
            // in to.
            to.putBundle("map_state", bundle)
        }

        /**
         * Reads the presence flag written by writeNullableParcelable. A 0 yields null without
         * touching the creator; any other value makes the creator read the body that follows.
         * Reads and writes must pair up in the same order, or later fields are read from the wrong
         * bytes.
         */
        @JvmStatic fun <T : Any?> readNullableParcelable(`in`: Parcel, creator: Parcelable.Creator<T>): T? {
            val flag: Int = `in`.readInt()
            var value: T? = null
            if (flag != 0) {
                value = creator.createFromParcel(`in`)
            }
            return value
        }

        /**
         * Writes 1 and then the value's body, or just 0 for null. Flags 0 are passed to
         * writeToParcel.
         */
        @JvmStatic fun writeNullableParcelable(out: Parcel, value: Parcelable?) {
            if (value != null) {
                out.writeInt(1)
                value.writeToParcel(out, 0)
            } else {
                out.writeInt(0)
            }
        }

        /**
         * Throwable.addSuppressed throws IllegalArgumentException when given its own receiver, so
         * that case is skipped.
         */
        @JvmStatic fun addSuppressedCompat(throwable: Throwable, suppressed: Throwable) {
            if (throwable === suppressed) return
            throwable.addSuppressed(suppressed)
        }

        /**
         * Works like applyStatefulIconTint, with three differences. The drawable is always
         * mutated. A stateless or null tint list is set as it is, and null clears the tint. The
         * tint mode changes only when one is given.
         */
        @JvmStatic fun applyIconTint(
            layout: TextInputLayout, toggle: CheckableImageButton, tintList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var toggleIcon: Drawable? = toggle.drawable
            if (toggleIcon != null) {
                toggleIcon = toggleIcon.mutate()
                if (tintList != null && tintList.isStateful) {
                    val layoutEnabledState = layout.drawableState
                    val toggleState = toggle.drawableState
                    val stateLen = layoutEnabledState.size
                    val stateSet = Arrays.copyOf(layoutEnabledState, layoutEnabledState.size + toggleState.size)
                    System.arraycopy(toggleState, 0, stateSet, stateLen, toggleState.size)
                    val color = tintList.getColorForState(stateSet, tintList.defaultColor)
                    toggleIcon.setTintList(ColorStateList.valueOf(color))
                } else {
                    toggleIcon.setTintList(tintList)
                }
                if (mode != null) {
                    toggleIcon.setTintMode(mode)
                }
            }
            // The image is set again only when mutate returned a different object. A null drawable
            // compares equal, so nothing is set.
            if (toggle.drawable !== toggleIcon) {
                toggle.setImageDrawable(toggleIcon)
            }
        }

        /**
         * For each view the iterator yields, makes sure an e0.a_2 is stored under the tag id,
         * creating and storing one when missing. Holders whose list is empty are left as they are.
         */
        @JvmStatic fun clearViewTags(v: View) {
            val views = t2.e_2()
            views.d = A.a_2.e(views, views, app.view.Q(v, null))
            while (views.hasNext()) {
                val child = views.next() as View
                var viewTagData = child.getTag(2131296736) as e0.a_2?
                if (viewTagData == null) {
                    viewTagData = e0.a_2()
                    child.setTag(2131296736, viewTagData)
                }
                val listeners = viewTagData.a
                val lastIndex = listeners.lastIndex
                if (-1 < lastIndex) {
                    // A registered entry can never be cast to the listener type.
                    listeners[lastIndex]!!.javaClass
                    throw ClassCastException()
                }
            }
        }

        /**
         * Throws IllegalArgumentException with message when condition is false. The caller builds
         * the message even when the check passes.
         */
        @JvmStatic fun requireArgument(message: String, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Zero passes; only negative values throw, with no message.
         */
        @JvmStatic fun requireNonNegative(value: Int) {
            if (0 > value) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws NullPointerException carrying message for a null obj, and otherwise returns with
         * no effect.
         */
        @JvmStatic fun requireNotNull(obj: Any?, message: String) {
            if (obj == null) throw NullPointerException(message) else Unit
        }

        /**
         * A null permission throws at once. Below API 33, POST_NOTIFICATIONS is not a runtime
         * permission, so it is answered from areNotificationsEnabled on k_2(context).a. Every
         * other case asks the context using this process's pid and uid.
         */
        @JvmStatic fun checkPermissionCompat(context: Context, permission: String?): Int {
            if (permission == null) {
                throw NullPointerException("permission must be non-null")
            }
            return if (Build.VERSION.SDK_INT < 33 &&
                TextUtils.equals(
                    "android.permission.POST_NOTIFICATIONS",
                    permission
                )
            ) {
                if (k_2(context).a.areNotificationsEnabled()) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            } else {
                context.checkPermission(
                    permission,
                    android.os.Process.myPid(),
                    android.os.Process.myUid()
                )
            }
        }

        /**
         * Maps stored indexes 0 to 6 to scale types in this order, so 5 gives CENTER_CROP. Any
         * other value, negative ones included, falls back to CENTER, the same as 4.
         */
        @JvmStatic fun toScaleType(imageScaleType: Int): ImageView.ScaleType {
            return when (imageScaleType) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                4 -> ImageView.ScaleType.CENTER
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * The Dialog mOnKeyListener field is looked up by reflection on first need. The flag is
         * set whether or not the field was found, so a missing field is not searched for again.
         */
        @JvmField var keyListenerFieldLookedUp: Boolean = false
        @JvmField var mOnKeyListenerField: Field? = null

        /**
         * Only below API 28, returns true when a view was recorded for this key code in the holder
         * stored on view. Returns false on API 28 and above, or when none was recorded.
         */
        @JvmStatic fun handleUnhandledKeyEvent(view: View, event: KeyEvent): Boolean {
            val altViews: WeakHashMap<*, *> = N_2.a
            var handled = false
            if (Build.VERSION.SDK_INT < 28) {
                val pendingTag: ArrayList<*> = M_2.d
                // The holder is created empty and stored under the tag on first use, so later
                // events for this view find the same state.
                var holder = view.getTag(2131296851) as M_2?
                var outRef: WeakReference<*>? = null
                if (holder == null) {
                    holder = M_2()
                    holder.a = null
                    holder.b = null
                    holder.c = null
                    view.setTag(2131296851, holder)
                }

                val lastEvent = holder.c
                // holder.c keeps a weak reference to the last event seen. A second call with the
                // same event skips the lookup and returns false.
                if (lastEvent == null || lastEvent.get() !== event) {
                    holder.c = WeakReference(event)
                    if (holder.b == null) {
                        holder.b = SparseArray<WeakReference<View>>()
                    }

                    val pressedViews: SparseArray<*> = holder.b

                    // On key up (action 1) the recorded entry is removed, so a key's press is
                    // matched only once. The reference taken before removal is still used below.
                    if (event.action == 1) {
                        val index: Int = pressedViews.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            outRef = pressedViews.valueAt(index) as WeakReference<*>?
                            pressedViews.removeAt(index)
                        }
                    }
                    // This plain lookup can only find something when the event was not a key up,
                    // because a key-up entry was already taken or absent.
                    if (outRef == null) {
                        outRef = pressedViews.get(event.keyCode) as WeakReference<*>?
                    }

                    // handled becomes true once a reference was found, even if the referenced view
                    // is gone or detached.
                    if (outRef != null) {
                        val pressedView: View? = outRef.get() as View?
                        if (pressedView != null && pressedView.isAttachedToWindow) {
                            val listeners = pressedView.getTag(2131296852) as ArrayList<*>?
                            if (listeners != null) {
                                val last = listeners.size - 1
                                if (last >= 0) {
                                    // A registered entry can never be cast to the listener type.
                                    listeners[last]!!.javaClass
                                    throw ClassCastException()
                                }
                            }
                        }

                        handled = true
                    }
                }
            }
            return handled
        }

        /**
         * Below API 28, replays the framework's dispatch order for an Activity or Dialog window
         * callback. From API 28 on, root.c gets the event; for any other callback it does too, but
         * only after view. A null root returns false.
         */
        @JvmStatic fun dispatchKeyEventForWindow(
            root: a0.i?,
            view: View?,
            callback: Window.Callback,
            event: KeyEvent
        ): Boolean {
            if (root == null) {
                return false
            } else if (Build.VERSION.SDK_INT >= 28) {
                return root.c(event)
            } else {
                var dispatched: Boolean
                if (callback is Activity) {
                    val activity = callback as Activity
                    // onUserInteraction is called before anything else, as for any key the
                    // activity receives.
                    activity.onUserInteraction()
                    val window = activity.window
                    // Feature 8 is the action bar window feature. Only then, and only for the menu
                    // key (82) with an action bar present, is onMenuKeyEvent tried.
                    if (window.hasFeature(8)) {
                        val actionBar = activity.actionBar
                        if (event.keyCode == 82 && actionBar != null) {
                            var handled = false
                            if (!menuKeyMethodLookedUp) {
                                try {
                                    onMenuKeyEventMethod = actionBar.javaClass.getMethod(
                                        "onMenuKeyEvent", KeyEvent::class.java
                                    )
                                } catch (e: NoSuchMethodException) {
                                }

                                menuKeyMethodLookedUp = true
                            }

                            val onMenuKeyEvent: Method? = onMenuKeyEventMethod
                            if (onMenuKeyEvent != null) {
                                try {
                                    // A null result or a failed call leaves handled false, so the
                                    // event goes on to the window.
                                    val result: Any? = onMenuKeyEvent.invoke(actionBar, event)
                                    if (result != null) {
                                        handled = result as Boolean
                                    }
                                } catch (e: IllegalAccessException) {
                                } catch (e: InvocationTargetException) {
                                }
                            }

                            if (handled) {
                                dispatched = true
                                return dispatched
                            }
                        }
                    }

                    // The order is the window, then the decor view through N_2.c, then
                    // KeyEvent.dispatch with the activity as receiver. The first that accepts the
                    // key ends the search.
                    if (window.superDispatchKeyEvent(event)) {
                        dispatched = true
                        return dispatched
                    } else {
                        val decorView = window.decorView
                        if (N_2.c(decorView, event)) {
                            dispatched = true
                            return dispatched
                        } else {
                            return event.dispatch(activity, decorView?.keyDispatcherState, activity)
                        }
                    }
                } else if (callback is Dialog) {
                    val dialog = callback as Dialog
                    if (!keyListenerFieldLookedUp) {
                        try {
                            val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                            mOnKeyListenerField = field
                            field.isAccessible = true
                        } catch (e: NoSuchFieldException) {
                        }

                        keyListenerFieldLookedUp = true
                    }

                    val keyListenerField: Field? = mOnKeyListenerField
                    // A missing field or a failed read leaves no listener, so the dialog's window
                    // gets the event directly.
                    val listener: DialogInterface.OnKeyListener? = if (keyListenerField != null) {
                        try {
                            keyListenerField.get(dialog) as DialogInterface.OnKeyListener?
                        } catch (e: IllegalAccessException) {
                            null
                        }
                    } else {
                        null
                    }

                    // A listener that returns true consumes the key before the window sees it.
                    if (listener != null && listener.onKey(dialog, event.keyCode, event)) {
                        dispatched = true
                        return dispatched
                    } else {
                        // A dialog without a window throws NullPointerException here.
                        val dialogWindow = dialog.window!!
                        if (dialogWindow.superDispatchKeyEvent(event)) {
                            dispatched = true
                            return dispatched
                        } else {
                            val decorView = dialogWindow.decorView
                            if (N_2.c(decorView, event)) {
                                dispatched = true
                                return dispatched
                            } else {
                                return event.dispatch(dialog, decorView?.keyDispatcherState, dialog)
                            }
                        }
                    }
                } else {
                    // Without an Activity or Dialog, view gets the first chance and root.c the
                    // second. root.c is not called when view handled the event.
                    dispatched = view != null && N_2.c(view, event)
                    return if (!dispatched && !root.c(event)) false else true
                }
            }
        }

        /**
         * Returns a color state list for id by trying three sources in turn: the cache keyed by
         * resources and theme, then inflating the resource's XML, then
         * Resources.getColorStateList.
         */
        @JvmStatic fun getColorStateListCompat(context: Context, id: Int): ColorStateList? {
            val r: Resources = context.resources
            val theme: Resources.Theme? = context.theme
            val key = R.j_2(r, theme)
            var tintOfXML: ColorStateList? = null
            // The cache is read and pruned under the m_2.c lock. A hit needs the same
            // configuration and the same theme hash, with 0 standing for no theme. A stale entry
            // is removed so the next call rebuilds it.
            var colorStateList: ColorStateList? = synchronized(m_2.c) {
                val entries = m_2.b.get(key) as SparseArray<*>?
                var cached: ColorStateList? = null
                if (entries != null && entries.size() > 0) {
                    val entry = entries.get(id) as R.i?
                    if (entry != null) {
                        if (entry.b.equals(r.configuration) &&
                            (theme == null && entry.c == 0 || theme != null && entry.c == theme.hashCode())
                        ) {
                            cached = entry.a
                        } else {
                            entries.remove(id)
                        }
                    }
                }
                cached
            }
            if (colorStateList == null) {
                val typedValues = m_2.a
                // A reusable TypedValue comes from m_2.a, created and stored on first use.
                var value = typedValues.get() as TypedValue?
                if (value == null) {
                    value = TypedValue()
                    typedValues.set(value)
                }
                // resolveRefs true follows references down to the final value.
                r.getValue(id, value, true)
                // Types 28 to 31 are the TypedValue color-integer types, and a plain color has no
                // XML, so only other types are parsed. A parse failure is logged and leaves
                // tintOfXML null.
                if (value.type < 28 || value.type > 31) {
                    val parser: XmlResourceParser = r.getXml(id)
                    try {
                        tintOfXML = R.c_2.a(r, parser, theme)
                    } catch (e: Exception) {
                        Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
                    }
                }

                // Only XML-inflated lists are cached, appended under id for this key. A list from
                // getColorStateList is returned uncached.
                if (tintOfXML != null) {
                    synchronized(m_2.c) {
                        val cache = m_2.b
                        var entries = cache.get(key) as SparseArray<R.i>?
                        if (entries == null) {
                            entries = SparseArray()
                            cache.put(key, entries)
                        }
                        entries.append(id, R.i(tintOfXML, key.a.configuration, theme))
                        colorStateList = tintOfXML
                    }
                } else {
                    colorStateList = r.getColorStateList(id, theme)
                }
            }
            return colorStateList
        }

        /**
         * Maps a primitive Java class to its wrapper: Int::class gives int, which becomes Integer,
         * and void becomes Void. Non-primitive classes are returned unchanged.
         */
        @JvmStatic fun toBoxedClass(kClass: KClass<*>): Class<*> {
            var type: Class<*> = kClass.java
            if (type.isPrimitive) {
                when (type.name) {
                    "boolean" -> type = java.lang.Boolean::class.java
                    "byte" -> type = java.lang.Byte::class.java
                    "char" -> type = java.lang.Character::class.java
                    "short" -> type = java.lang.Short::class.java
                    "int" -> type = Integer::class.java
                    "float" -> type = java.lang.Float::class.java
                    "long" -> type = java.lang.Long::class.java
                    "double" -> type = java.lang.Double::class.java
                    "void" -> type = java.lang.Void::class.java
                }
            }

            return type
        }

        /**
         * Returns an immutable one-element list. null is allowed as the element, and adding or
         * removing throws UnsupportedOperationException.
         */
        @JvmStatic fun singletonListOf(element: Any?): List<Any?> {
            val list: List<Any?> = Collections.singletonList(element)
            return list
        }

    }

    /**
     * Nothing in this class calls the hooks below; subclasses supply the abstract ones and may
     * override the open ones.
     */
    abstract fun acceptsView(view: View, value: Int): Boolean

    abstract fun horizontalOffset(view: View, value: Int): Int

    abstract fun verticalOffset(view: View, value: Int): Int

    abstract fun applyValues(target: z_2, first: Float, second: Float)

    /**
     * The open range hooks return 0 unless overridden, and onViewSelected does nothing by default.
     */
    open fun rangeFor(view: View): Int {
        return 0
    }

    open fun defaultRange(): Int {
        return 0
    }

    open fun onViewSelected(view: View, value: Int) {}

    abstract fun onStateChanged(state: Int)

    abstract fun onPositionChanged(view: View, first: Int, second: Int)

    abstract fun onReleased(view: View, first: Float, second: Float)
}
