package app.log

import android.util.Log

/**
 * Writes an error line to the platform log under the tag "ZenvaLio".
 */
object Logger {
    fun e(message: String) {
        Log.e("ZenvaLio", message)
    }
}
