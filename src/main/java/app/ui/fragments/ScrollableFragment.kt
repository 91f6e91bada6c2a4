package app.ui.fragments

import com.zenvalio.ui.ScrollsToTop

/**
 * A scrolling tab screen. The main activity scrolls it to the top when its tab is chosen again.
 */
interface ScrollableFragment : ScrollsToTop {
    fun canScrollUp(): Boolean

    fun canScrollUpNow(): Boolean = canScrollUp()

    fun hasScrolledDown(): Boolean = canScrollUp()

    override fun isAtTop(): Boolean = !canScrollUp()
}
