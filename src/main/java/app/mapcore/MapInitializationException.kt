/*
 * A plain Exception subclass whose only content is the given message.
 */
package app.mapcore

class MapInitializationException(exceptionMessage: String) : Exception(exceptionMessage)
