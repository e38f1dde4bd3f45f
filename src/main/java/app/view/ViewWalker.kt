package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/** Depth-first view tree walker as a lazy sequence. */
fun View.viewWalker(): Sequence<View> = sequence {
    // The root comes first, then its descendants; a plain View yields only itself.
    yield(this@viewWalker)
    if (this@viewWalker is ViewGroup) {
        yieldAll(descendants)
    }
}
