package app.logging

/**
 * Error log of the calendar; it writes through [ErrorLogger].
 */
object LogRoot {
    @JvmStatic
    fun error(message: String, throwable: Throwable) {
        ErrorLogger.logError(message, throwable)
    }
}
