package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.data.entities.BoundingBoxEntity as ApiBounds
import app.data.entities.LatLngEntity as LatLng

/**
 * Place metadata. North/south/west/east are the optional edges of the place's bounds.
 */
@Serializable
@SerialName("com.example.shared.features.maps.data.remote.models.PlaceResponse")
data class PlaceResponse(
    val name: String? = null,
    val countryCode: String? = null,
    val south: Double? = null,
    val north: Double? = null,
    val west: Double? = null,
    val east: Double? = null
) {
    // Builds the bounds from the north-east and south-west corners, or null if any edge is missing
    fun toLatLngBounds(): ApiBounds? {
        // All four checks let the edges smart-cast to non-null Double below.
        if (south != null && north != null && west != null && east != null) {
            // North-east corner first, then south-west; north 10, east 20 gives LatLng(10.0,
            // 20.0).
            return ApiBounds(
                LatLng(north, east),
                LatLng(south, west)
            )
        }
        return null
    }
}
