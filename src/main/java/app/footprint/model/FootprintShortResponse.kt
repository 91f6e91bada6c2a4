package app.footprint.model

import app.serialization.adapters.LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.LocalDateTime

/**
 * ixsatia and planned fall back to 0 and false when the JSON omits them.
 */
@Serializable
data class FootprintShortResponse(
    val id: String,
    val name: String,
    @SerialName("date_local") @Serializable(with = LocalDateTimeSerializer::class) val dateLocal: LocalDateTime,
    val ixsatia: Int = 0,
    val planned: Boolean = false,
)
