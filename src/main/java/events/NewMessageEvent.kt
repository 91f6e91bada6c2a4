package events

/** The name the chat subscribes to the direct-message event under. */
typealias NewMessageEvent = DirectMessageReceivedEvent
