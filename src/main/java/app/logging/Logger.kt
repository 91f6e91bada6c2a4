package app.logging

import android.util.Log

/**
 * The app's debug log, written to the platform log under the tag "ZenvaLio".
 */
object Logger {
    private const val TAG = "ZenvaLio"
    private const val TAG_PREFIX = "WM-"
    private const val MAX_TAG_LENGTH = 23

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Prefixes [tag] with "WM-" and cuts it to the 23 characters the platform log allows.
     */
    @JvmStatic
    fun tagWithPrefix(tag: String): String =
        TAG_PREFIX + tag.take(MAX_TAG_LENGTH - TAG_PREFIX.length)
}
