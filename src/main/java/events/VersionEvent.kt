package events

/**
 * Posted on the EventBus with the server's current news version; the main activity schedules a
 * news check whenever the version differs from the last one it saw.
 */
class VersionEvent(val version: Long)
