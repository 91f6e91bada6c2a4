/*
 * Exception for something not found, carrying only the given message.
 */
package app.error

class NotFoundException(msg:String):Exception(msg)
