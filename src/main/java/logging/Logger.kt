package logging

/**
 * Debug log of the API layer; it writes through [app.logging.Logger].
 */
object Logger {
    @JvmStatic
    fun log(message: String) {
        app.logging.Logger.log(message)
    }
}
