/*
 * A serializable point given as a latitude and longitude pair.
 */
package app.maps.model

import kotlinx.serialization.Serializable

@Serializable
data class LatLngModel(
    val lat: Double,
    val lng: Double
)
