/*
 * Exception for a timeout, carrying only the given message text.
 */
package app.error

class TimeoutException(msg: String): Exception(msg)
