/*
 * Describes one footprint record as a kotlinx-serializable data class, with two nested
 * serializable types for its map reference and its location details. Every property has a default,
 * so kotlinx serialization treats each key as optional when decoding and fills any absent one from
 * these defaults.
 */
package footprint.entity

import app.entities.PlaceEntity
import app.footprint.model2.TextDirection
import app.serialization.adapters.LocalDateTimeSerializer
import comment.entities.CommentShortEntity
import entities.UserShortEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import uuid.randomUuid
import kotlinx.datetime.LocalDateTime

/**
 * footprintId defaults to randomUuid(), so each instance built or decoded without an id gets a new
 * one. dateLocal is read and written under the key date_local through LocalDateTimeSerializer,
 * while the other properties use their own names as keys. textDirection defaults to the tag of
 * TextDirection.LTR.
 */
@Serializable
data class FootprintEntity(
    val footprintId: String = randomUuid(),

    @SerialName("date_local")
    @Serializable(with = LocalDateTimeSerializer::class)
    val dateLocal: LocalDateTime? = null,
    val name: String = "",
    val textDirection: String? = TextDirection.LTR.tag,
    val ixsatia: Int = 0,
    val isPlanned: Boolean = false,
    val next: String? = null,
    val prev: String? = null,
    val text: String? = null,
    val map: MapEntity? = null,
    val textPrivate: String? = null,
    val tripId: String? = null,
    val tripName: String? = null,
    val userId: String? = null,
    val users: List<UserShortEntity>? = null,
    val offline: Boolean? = false,

    val lat: Double? = null,
    val lng: Double? = null,
    val dateString: String? = null,
    val dateUTC: String? = null,
    val day: String? = null,

    val progress: Float? = null,
    val seens: String? = null,
    val placemark: String? = null,
    val privacy: String? = null,
    val isArchived: Boolean? = false,
    val privateLinkSecret: String? = null,
    val isHideOnMap: Boolean? = null,

    val weatherIcon: String? = null,
    val weatherTemp: String? = null,
    val altitude: Int? = -9999,
    val location: LocationEntity? = null,
    val isLiked: Boolean? = null,
    val isBookmarked: Boolean? = null,
    val likesCount: Int? = null,
    val commentsCount: Int? = 0,
    val areCommentsDisabled: Boolean? = false,
    val dateFullDay: Boolean? = null,
    val latestComments: List<CommentShortEntity>? = null,
    val pushOff: Boolean? = null,

    val isTranslated: Boolean? = null,
    val translation: String? = null,
    val hasAdmin: Boolean? = null
) {

    // Type of the map property; both of its fields may be null.
    @Serializable
    data class MapEntity(
        val id: String? = null,
        val name: String? = null,
    )

    // Type of the location property; its altitude and temperature are strings, unlike the Int
    // altitude on the outer class.
    @Serializable
    data class LocationEntity(
        val places: List<PlaceEntity>? = null,
        val temperature: String? = null,
        val altitude: String? = null
    )
}
