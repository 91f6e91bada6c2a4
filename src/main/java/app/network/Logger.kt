package app.network

import android.util.Log

/**
 * Log of the network layer, written to the platform log under the tag "Network".
 */
class Logger private constructor(private val tag: String) {

    fun error(message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    companion object {
        val logger = Logger("Network")
    }
}
