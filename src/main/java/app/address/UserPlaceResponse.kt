/*
 * Holds a named place with its latitude and longitude; cacheKey is recomputed on every read by
 * passing name, lat and lng joined with '|' to nameUuid.
 */
package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import uuid.nameUuid

@Serializable
@SerialName("com.zenvalio.shared.features.maps.data.remote.models.UserPlaceResponse")
data class UserPlaceResponse(
    val name: String,
    val lat: Double,
    val lng: Double
) {
    val cacheKey: String
        get() = nameUuid("$name|$lat|$lng")
}
