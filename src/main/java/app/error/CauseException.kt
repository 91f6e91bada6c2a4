/*
 * Exception carrying a message and wrapping another exception as its cause.
 */
package app.error

class CauseException(msg:String,parent:Exception):Exception(msg,parent)
