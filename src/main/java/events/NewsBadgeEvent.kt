package events

/**
 * The name the main activity subscribes to the unread-count event under: the push service and
 * the API client post it when the news or chat count changes, and the activity then shows or hides
 * its news badge.
 */
typealias NewsBadgeEvent = app.events.UnreadCountEvent
