package events

/**
 * The name the main activity subscribes to the news event under; it schedules a news check
 * whenever the version differs from the last one it saw.
 */
typealias VersionEvent = NewsReceivedEvent
