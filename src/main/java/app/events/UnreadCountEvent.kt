package app.events

/**
 * Posted on the EventBus when the unread count of a category ("news" or "direct") changes; the
 * screens read the counts again from NewsCountStore.
 */
class UnreadCountEvent(val count: Int, val category: String)
