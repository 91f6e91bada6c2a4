package events

/**
 * Posted on the EventBus when a news push arrives. [version] is the time it was made, so each
 * event differs from the one before.
 */
class NewsReceivedEvent {
    val version: Long = System.currentTimeMillis()
}
