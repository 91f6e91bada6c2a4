/*
 * Serializable rectangle given by its north-east and south-west corner coordinates.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.BoundingBoxEntity")
data class BoundingBoxEntity(val northEast: LatLngEntity, val southWest: LatLngEntity)
