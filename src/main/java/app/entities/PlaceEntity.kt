/*
 * Serializable place with optional name, bounding box and country code; each defaults to null when
 * missing from input.
 */
package app.entities

import app.data.entities.BoundingBoxEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the encoded type name independent of this class's package.
 */
@Serializable
@SerialName("com.example.shared.features.maps.data.local.entities.PlaceEntity")
data class PlaceEntity(
    val name: String? = null,
    val boundingBox: BoundingBoxEntity? = null,
    val countryCode: String? = null
)
