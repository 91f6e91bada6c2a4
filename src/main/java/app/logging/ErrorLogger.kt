package app.logging

import android.util.Log

/**
 * Error log of the view models, written to the platform log under the tag "ZenvaLio".
 */
object ErrorLogger {
    private const val TAG = "ZenvaLio"

    @JvmStatic
    fun log(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun logError(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
