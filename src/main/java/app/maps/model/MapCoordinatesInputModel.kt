/*
 * Optional user, trip and place ids, serialized under the keys user, map and place.
 */
package app.maps.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MapCoordinatesInputModel(
    @SerialName("user")
    val userId: String? = null,
    @SerialName("map")
    val tripId: String? = null,
    @SerialName("place")
    val placeId: String? = null
)
