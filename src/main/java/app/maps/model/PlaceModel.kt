/*
 * Serializable place; every field defaults to null, so absent JSON keys decode as null.
 */
package app.maps.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaceModel(
    val name: String? = null,
    val boundingBox: BoundingBoxModel? = null,
    val countryCode: String? = null
)
