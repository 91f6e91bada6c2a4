/*
 * Exception for a network failure, carrying only the given message.
 */
package app.error

class NetworkException(msg: String):Exception(msg)
