/*
 * A plain Exception subclass carrying only the given message string.
 */
package app.mapcore

class MapOperationException(message: String) : Exception(message)
