/*
 * Maps privacy levels to string values and parses strings back, rejecting unknown ones.
 */
package app.footprint.model2

enum class PrivacyType(val value: String) {
    PUBLIC("public"),
    PRIVATE("private"),
    CLOSE_FRIENDS("close_friends"),
    FOLLOWERS("followers"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Public" throws IllegalArgumentException rather
         * than returning PUBLIC.
         */
        fun fromValue(type: String): PrivacyType {
            return when (type) {
                PUBLIC.value -> PUBLIC
                PRIVATE.value -> PRIVATE
                CLOSE_FRIENDS.value -> CLOSE_FRIENDS
                FOLLOWERS.value -> FOLLOWERS
                else -> throw IllegalArgumentException("Unknown type: $type")
            }
        }
    }
}
