package view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.k0_2

/**
 * Disposes the holder attached to this view and to every view below it.
 */
public fun View.disposeDescendants() {
    // allViews yields this view itself first, then every descendant.
    allViews.forEach { view ->
        view.viewTreeDisposer.dispose()
    }
}

/**
 * Disposes the holder attached to each view of this group.
 */
public fun ViewGroup.disposeChildren() {
    // Only this group's views are visited here, not this group itself.
    k0_2.b(this).forEach { view ->
        view.viewTreeDisposer.dispose()
    }
}

/**
 * Creates the disposer on first access and stores it as a tag, so later calls reuse it.
 */
private val View.viewTreeDisposer: ViewTreeDisposer
    get() {
        var disposer = getTag(holderTagKey) as ViewTreeDisposer?
        if (disposer == null) {
            disposer = ViewTreeDisposer()
            setTag(holderTagKey, disposer)
        }
        return disposer
    }

private val holderTagKey = TagIds.holderTag

private val flagTagKey = TagIds.flagTag

public fun View.setLfDisposeFlag(lfDisposeTree: Boolean) {
    setTag(flagTagKey, lfDisposeTree)
}
