/*
 * Describes one attachment as an immutable value that kotlinx.serialization reads and writes, with
 * each Kotlin property tied to a fixed wire key through @SerialName. Caption, coordinates and GPX
 * statistics default to null, and counts and timestamps default to 0 or -1. With these defaults, a
 * payload that lacks those keys still decodes. The uri goes through UrlSerializer to become a Ktor
 * Url.
 */
package app.attachments.asset

import app.serialization.adapters.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.ktor.http.Url

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.domain.model.AttachmentAssetModel")
public data class AttachmentAssetModel(
    @SerialName("filename") public val filename: String,
    @SerialName("footprint") public val footprintId: String? = null,
    @SerialName("caption") public val caption: String? = null,
    @SerialName("lat") public val lat: Double? = null,
    @SerialName("lng") public val lng: Double? = null,
    @SerialName("timestamp") public val timestamp: Long? = null,
    @SerialName("sizes") public val sizes: AttachmentUrlsSizesModel? = null,
    @SerialName("preparing") public val isPreparing: Boolean? = null,
    @SerialName("admin") public val isAdmin: Boolean? = null,
    @SerialName("private") public val isPrivate: Boolean? = null,
    @SerialName("comments_disabled") public val areCommentsDisabled: Boolean? = null,
    @SerialName("ratio") public val ratio: Double = -1.0,
    @SerialName("comments_total") public val commentsTotal: Int = 0,
    @SerialName("playback_position") public val playbackPosition: Int = 0,
    @SerialName("uploaded_chunks") public val uploadedChunksCount: Int = 0,
    @SerialName("first_chunk_timestamp") public val dateFirstChunkUploaded: Long = -1,
    @SerialName("uploaded_timestamp") public val uploadedTimestamp: Long = -1,
    @SerialName("online") public val isUploaded: Boolean = true,

    @SerialName("type") public val type: AssetType = AssetType.PHOTO,
    @SerialName("uri")
    @Serializable(with = UrlSerializer::class)
    public val uri: Url? = null,
    @SerialName("file_path_prepared") public val filePathPrepared: String? = null,

    @SerialName("gpx_distance") public val gpxDistance: String? = null,
    @SerialName("gpx_duration") public val gpxDuration: String? = null,
    @SerialName("gpx_elevation_gain") public val gpxElevationGain: String? = null,
    @SerialName("gpx_max_altitude") public val gpxMaxAltitude: String? = null
)
