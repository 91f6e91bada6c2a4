/*
 * Reports screen orientation changes to a callback, comparing against one last orientation shared
 * by every instance through the companion object. The first instance seeds it from the current
 * configuration, and each dispatchOrientation call compares and then updates that shared value.
 * setScreenOrientation belongs to the callback but is not called here.
 */
package com.zenvalio.core.util

import android.content.Context

class OrientationObserver(
    private val context: Context,
    private val callback: Callback,
) {

    companion object {
        private var lastOrientation: Int? = null
    }

    interface Callback {
        fun setScreenOrientation(orientation: Int? = null)
        fun onOrientationChanged(orientation: Int)
    }

    init {
        if (lastOrientation == null) {
            lastOrientation = context.resources.configuration.orientation
        }
    }

    fun dispatchOrientation() {
        val currentOrientation: Int = context.resources.configuration.orientation
        // A change seen by any instance updates the shared value, so later instances do not report
        // the same change.
        if (lastOrientation == null || currentOrientation != lastOrientation) {
            callback.onOrientationChanged(currentOrientation)
            lastOrientation = currentOrientation
        }
    }
}
