/*
 * Links a footprint coordinate to an optional user, trip and place; create builds the link and
 * derives its id.
 */
package footprint.entity

import uuid.nameUuid

// Footprint Coordinate relationship
data class FootprintCoordinateHelperEntity(
    val id: String,
    val userId: String?,
    val tripId: String?,
    val placeId: String?,
    val footprintCoordinateId: String
) {
    companion object {
        /**
         * The id comes from nameUuid over the string "tripId, coordinateId". userId and placeId
         * don't enter it, and a null tripId is interpolated as the text null.
         */
        fun create(
            userId: String?,
            tripId: String?,
            placeId: String?,
            footprintCoordinateId: String
        ): FootprintCoordinateHelperEntity = FootprintCoordinateHelperEntity(
            nameUuid("$tripId, $footprintCoordinateId"),
            userId = userId,
            tripId = tripId,
            placeId = placeId,
            footprintCoordinateId = footprintCoordinateId
        )
    }
}
