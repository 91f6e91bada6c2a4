package app.entities

import uuid.nameUuid

/**
 * Rows differing only in userId or placeId share an id, and a null tripId becomes the text "null".
 */
data class UserPlaceHelperEntity(
    val id: String,
    val userId: String?,
    val tripId: String?,
    val placeId: String?,
    val userPlaceId: String
) {
    companion object {
        // The id is derived from the trip id and the user place id only
        fun create(
            userId: String?,
            tripId: String?,
            placeId: String?,
            userPlaceId: String
        ) = UserPlaceHelperEntity(
            id = nameUuid(tripId + ", " + userPlaceId),
            userId = userId,
            tripId = tripId,
            placeId = placeId,
            userPlaceId = userPlaceId
        )
    }
}
