package app.logging

/**
 * Error log of the likes list; it writes through [ErrorLogger].
 */
object AppLogger {
    @JvmStatic
    fun logError(message: String) {
        ErrorLogger.log(message)
    }
}
