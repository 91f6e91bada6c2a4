package logging

import android.util.Log

/**
 * Log of the app's storage clean-up, written to the platform log under the tag "ZenvaLio".
 */
object AppLogger {
    private const val TAG = "ZenvaLio"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }
}
