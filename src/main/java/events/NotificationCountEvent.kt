package events

/** The name the feed subscribes to the unread-count event under. */
typealias NotificationCountEvent = app.events.UnreadCountEvent
