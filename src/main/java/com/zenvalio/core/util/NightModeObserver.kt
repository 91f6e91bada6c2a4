/*
 * Reports changes of the night-mode bits of the UI configuration to a callback. The last seen mode
 * is held in the companion object and shared by every instance, so only the first instance seeds
 * it, and a change reported by one instance is recorded for all, which keeps other instances from
 * reporting it again.
 */
package com.zenvalio.core.util

import android.content.Context
import android.content.res.Configuration

class NightModeObserver(
    private val context: Context,
    private val callback: Callback,
) {

    companion object {
        private var lastUiMode: Int? = null
    }

    interface Callback {
        fun onUiModeChanged(uiMode: Int)
    }

    init {
        if (lastUiMode == null) {
            lastUiMode =
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        }
    }

    fun dispatchUiMode() {
        val currentUiMode: Int =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Fires only when the mode differs, then records it, so repeated calls without a
        // configuration change do nothing.
        if (lastUiMode == null || currentUiMode != lastUiMode) {
            callback.onUiModeChanged(currentUiMode)
            lastUiMode = currentUiMode
        }
    }
}
