/*
 * Exception for a parse failure, carrying only the given message string.
 */
package app.error

class ParseException2(str: String):Exception(str)
