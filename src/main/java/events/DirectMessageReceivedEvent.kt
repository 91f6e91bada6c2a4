package events

/**
 * Posted on the EventBus when a direct message arrives by push. [time] is the time it was made,
 * so each event differs from the one before.
 */
class DirectMessageReceivedEvent {
    val time: Long = System.currentTimeMillis()
}
