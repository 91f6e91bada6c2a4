/*
 * Models API failures as a sealed Throwable hierarchy whose message is a user-facing string, not
 * the text of the cause. Each subtype looks up its message once, when the instance is built,
 * through StringResources.resolveString. So StringResources.init must have run before any failure
 * is created. A key with no matching string resource comes back as the key text itself.
 */
package app.api

sealed class ApiFailure : Throwable() {

    /**
     * ApiError is the only subtype that stores a status code, and the only one that exposes its
     * cause publicly. Equality of these data classes compares the constructor values, not the
     * message.
     */
    data class ApiError(
        private val code: Int,
        val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    /**
     * ServerError and ParseError show the no-response string; every other subtype shows the
     * connection-problem string.
     */
    data class ServerError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_no_response_string")
        override val message: String get() = displayMessage
    }

    data class IOError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    data class ParseError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_no_response_string")
        override val message: String get() = displayMessage
    }

    data class TimeoutError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    data class RedirectError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    data class HttpError(
        private val throwable: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    /**
     * Because this is an object, its message is looked up when the object is first initialized and
     * then kept for the life of the process.
     */
    data object NotFoundError : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }

    data class UnknownError(
        private val error: Throwable
    ) : ApiFailure() {
        private val displayMessage: String = StringResources.resolveString("error_connection_problem")
        override val message: String get() = displayMessage
    }
}
