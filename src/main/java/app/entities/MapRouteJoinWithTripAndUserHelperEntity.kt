package app.entities

import uuid.nameUuid

/**
 * Rows differing only in userId or placeId get the same id, and a null tripId enters the id as the
 * text "null".
 */
data class MapRouteJoinWithTripAndUserHelperEntity(
    val id: String,
    val tripId: String?,
    val userId: String?,
    val placeId: String?,
    val mapRouteId: String
) {
    companion object {
        // The id is derived from the trip id and the map route id only
        fun create(
            userId: String?,
            tripId: String?,
            placeId: String?,
            mapRouteId: String
        ) = MapRouteJoinWithTripAndUserHelperEntity(
            id = nameUuid(tripId + ", " + mapRouteId),
            tripId = tripId,
            userId = userId,
            placeId = placeId,
            mapRouteId = mapRouteId
        )
    }
}
