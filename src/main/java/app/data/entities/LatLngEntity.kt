/*
 * Serializable latitude/longitude pair of doubles, used for both bounding-box corners.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.LatLngEntity")
data class LatLngEntity(val lat: Double, val lng: Double)
