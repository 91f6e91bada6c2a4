package app.entities

import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import app.data.entities.BoundingBoxEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.LocalDateTime

/**
 * savedDate is encoded through LocalDateTimeIso8601Serializer, and only countryCode may be missing from the input.
 */
@Serializable
@SerialName("com.example.shared.features.maps.data.local.entities.SelectedPlaceEntity")
data class SelectedPlaceEntity(
    val id: String,
    val boundingBox: BoundingBoxEntity,
    @Serializable(with = LocalDateTimeIso8601Serializer::class)
    val savedDate: LocalDateTime,
    val placeName: String,
    val countryCode: String? = null,
)
