package events

/** The unread-count event the push service and the chat post. */
typealias UnreadCountEvent = app.events.UnreadCountEvent

/** The name the main activity subscribes to the unread-count event under. */
typealias NewsBadgeEvent = app.events.UnreadCountEvent

/** The name the feed subscribes to the unread-count event under. */
typealias NotificationCountEvent = app.events.UnreadCountEvent
