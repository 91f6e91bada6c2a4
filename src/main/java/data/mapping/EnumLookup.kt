package data.mapping

import user.model.FollowState

/**
 * Finds a [FollowState] by its numeric code or by its string value,
 * falling back to [FollowState.UNDEFINED] when none matches.
 */
class EnumLookup {
    /**
     * Never returns null: an unmatched code yields UNDEFINED, and the first matching entry wins.
     */
    fun fromCode(code: Int) =
        FollowState.entries.find {
            it.code == code
        } ?: FollowState.UNDEFINED

    fun fromValue(state: String) =
        FollowState.entries.find {
            it.value == state
        } ?: FollowState.UNDEFINED
}
