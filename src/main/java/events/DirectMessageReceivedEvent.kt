package events

/**
 * Posted on the EventBus when a direct message arrives by push. [time] is the time it was made,
 * so each event differs from the one before.
 */
class DirectMessageReceivedEvent {
    val time: Long = System.currentTimeMillis()
}

/** The name the chat subscribes to the direct-message event under. */
typealias NewMessageEvent = DirectMessageReceivedEvent
