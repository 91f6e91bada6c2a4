/*
 * Describes one footprint record as a kotlinx.serialization data class, with nested serializable
 * types for its map and location fields. Instances expose a derived privacy check, and their
 * latestComments list can be turned back into a JSON string through the shared JsonProvider
 * instance.
 */
package app.footprint.model2

import app.attachments.asset.AttachmentAssetModel
import app.maps.model.PlaceModel
import app.storage.JsonProvider
import comments.model.CommentShortModel
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import user.model.UserShortModel as User
import app.footprint.model2.TextDirection as FootprintTextDirection

/**
 * Only id is required when decoding; every other field has a default and may be absent. A missing
 * altitude becomes -9999, not null, and a missing ixsatia becomes 0.
 */
@Serializable
data class FootprintModel(
    val id: String,
    val next: String? = null,
    val textDirection: FootprintTextDirection? = null,
    val prev: String? = null,
    val name: String? = null,
    val text: String? = null,
    val textPrivate: String? = null,
    val map: MapModel? = null,
    val userId: String? = null,
    val users: List<User>? = null,
    val hasAdmin: Boolean? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val dateString: String? = null,
    val dateUTC: String? = null,
    val dateLocal: LocalDateTime? = null,
    val day: String? = null,
    val progress: Float? = null,
    val seens: String? = null,
    val placemark: String? = null,
    val privacy: PrivacyType? = null,
    val isArchived: Boolean? = null,
    val ixsatia: Int = 0,
    val isPlanned: Boolean? = null,
    val privateLinkSecret: String? = null,
    val isHideOnMap: Boolean? = null,
    val weatherIcon: String? = null,
    val weatherTemp: String? = null,
    val altitude: Int = -9999,
    val likesCount: Int? = null,
    val isLiked: Boolean? = null,
    val isBookmarked: Boolean? = null,
    val commentsCount: Int? = null,
    val areCommentsDisabled: Boolean? = null,
    val dateFullDay: Boolean? = null,
    val isTranslated: Boolean? = null,
    val uploadError: String? = null,
    val translation: String? = null,
    val location: LocationModel? = null,
    val latestComments: List<CommentShortModel>? = null,
    val pushOff: Boolean? = null,
    val obtaLor: List<AttachmentAssetModel>? = null,

    ) {
    // True only when privacy is PRIVATE, so a null privacy, as when the field is absent in decoded
    // JSON, yields false like any other value.
    val isPrivate: Boolean
        get() = privacy == PrivacyType.PRIVATE

    // Returns null only when latestComments is null, so a missing list and an empty list stay
    // distinct: an empty list encodes to "[]".
    fun encodeLatestComments(): String? = if (latestComments != null) {
        // Uses an explicit ListSerializer of CommentShortModel, so the output follows whatever
        // Json configuration JsonProvider.getJson() returns.
        JsonProvider.getJson().encodeToString(
            ListSerializer(CommentShortModel.serializer()),
            latestComments
        )
    } else {
        null
    }


    // Every field defaults to null, so a map object with neither key still decodes.
    @Serializable
    data class MapModel(
        val id: String? = null,
        val name: String? = null
    )

    // This altitude is a nullable String, separate from the outer Int altitude with its -9999
    // default; decoding one never fills the other.
    @Serializable
    data class LocationModel(
        val temperature: String? = null,
        val altitude: String? = null,
        val places: List<PlaceModel>? = null
    )
}
