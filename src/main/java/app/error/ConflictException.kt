/*
 * Exception for a conflict, carrying only the given message text.
 */
package app.error

class ConflictException(msg:String):Exception(msg)
