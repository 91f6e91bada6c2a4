package app.share

import android.view.View

/**
 * A share sheet as its message helper sees it: whether it is on screen, and the view a message
 * is anchored to.
 */
interface Polyline {
    fun isScreenVisible(): Boolean

    fun getContentView(): View
}
