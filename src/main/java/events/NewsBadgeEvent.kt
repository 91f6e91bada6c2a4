package events

/**
 * Posted on the EventBus when the count of unseen news changes; the main activity then shows or
 * hides its news badge.
 */
class NewsBadgeEvent
