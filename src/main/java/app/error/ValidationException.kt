/*
 * Exception for a validation failure, carrying only the given message.
 */
package app.error

class ValidationException(s:String):Exception(s)
