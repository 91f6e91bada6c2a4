package app.messagestatus

/**
 * State of a direct message as stored in its status column (dm_status): 1 is a message that is
 * delivered.
 */
enum class MessageStatus(val code: Int) {
    OK(1),
}
