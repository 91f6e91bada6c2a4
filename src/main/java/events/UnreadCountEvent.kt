package events

/** The unread-count event the push service and the chat post. */
typealias UnreadCountEvent = app.events.UnreadCountEvent
