/*
 * Serializable route path: a required polyline, with transport and planned defaulting to null when
 * absent.
 */
package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.shared.features.maps.data.remote.models.MapRoutePathResponse")
data class MapRoutePathResponse(
    val polyline: String,
    val transport: String? = null,
    val planned: Boolean? = null
)
