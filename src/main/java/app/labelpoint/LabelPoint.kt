package app.labelpoint

import kotlinx.serialization.Serializable

/**
 * The point a country's label or flag is drawn at.
 */
@Serializable(with = LabelPointSerializer::class)
data class LabelPoint(
    val lng: Double,
    val lat: Double,
)
