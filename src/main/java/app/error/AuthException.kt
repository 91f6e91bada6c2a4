/*
 * Exception for an authentication failure, carrying only its message.
 */
package app.error

class AuthException(msg: String): Exception(msg)
