package entities

/**
 * A row of the blocked_users table: userId has blocked blockedUserId.
 */
data class BlockedUser(
    val userId: String,
    val blockedUserId: String,
)
