package user.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A follow relation. code is the number the app stores (0 unknown, 1 following, 2 pending,
 * 3 not following, 7 self); value is the same number as text, the form it has in JSON.
 */
@Serializable
enum class FollowState(val code: Int) {
    @SerialName("0") UNDEFINED(0),
    @SerialName("1") FOLLOWING(1),
    @SerialName("2") PENDING(2),
    @SerialName("3") NOT_FOLLOWING(3),
    @SerialName("7") SELF_FOLLOWING(7);

    val value: String get() = code.toString()
}
