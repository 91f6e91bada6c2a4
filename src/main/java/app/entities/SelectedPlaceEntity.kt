package app.entities

import Ce.j_2
import app.data.entities.BoundingBoxEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import we.q_2

/**
 * savedDate is encoded through j_2, and only countryCode may be missing from the input.
 */
@Serializable
@SerialName("com.example.shared.features.maps.data.local.entities.SelectedPlaceEntity")
data class SelectedPlaceEntity(
    val id: String,
    val boundingBox: BoundingBoxEntity,
    @Serializable(with = j_2::class)
    val savedDate: q_2,
    val placeName: String,
    val countryCode: String? = null,
)
