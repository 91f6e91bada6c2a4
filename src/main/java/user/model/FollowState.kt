package user.model

/**
 * How the viewer and a user follow each other, with the numeric code the server and the local
 * user table use; value is that code as the server's text.
 */
enum class FollowState(val code: Int, val value: String) {
    UNDEFINED(0, "0"),
    FOLLOWING(1, "1"),
    PENDING(2, "2"),
    NOT_FOLLOWING(3, "3"),
    SELF_FOLLOWING(7, "7"),
}
