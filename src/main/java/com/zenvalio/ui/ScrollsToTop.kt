package com.zenvalio.ui

/**
 * A tab's root screen that can scroll its content back to the top when its tab is chosen again.
 */
interface ScrollsToTop {
    fun isAtTop(): Boolean

    fun scrollToTop()
}
