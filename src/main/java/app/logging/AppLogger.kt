package app.logging

import android.util.Log

/**
 * The app's error log, written to the platform log.
 */
object AppLogger {
    private const val TAG = "App"

    fun logError(message: String) {
        Log.e(TAG, message)
    }
}
