package com.zenvalio.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh layout that asks the fragment it sits in whether its content can still scroll
 * up. A fragment that is a [ChildScrollUpCallback] decides; otherwise the layout checks its child
 * as usual.
 */
class ZenvaLioSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /**
     * Implemented by the fragment that holds the layout. While it returns true a downward pull
     * scrolls the content and does not start a refresh.
     */
    interface ChildScrollUpCallback {
        fun canScrollUp(): Boolean = false

        fun canChildScrollUp(): Boolean = canScrollUp()

        fun isSearchEnabled(): Boolean = false
    }

    override fun canChildScrollUp(): Boolean {
        val callback = try {
            FragmentManager.findFragment<Fragment>(this) as? ChildScrollUpCallback
        } catch (e: IllegalStateException) {
            // Not inside a fragment.
            null
        }
        return callback?.canChildScrollUp() ?: super.canChildScrollUp()
    }
}
