/*
 * A serializable box given by its north-east and south-west corners.
 */
package app.maps.model

import kotlinx.serialization.Serializable

@Serializable
data class BoundingBoxModel(
    val northEast: LatLngModel,
    val southWest: LatLngModel
)
