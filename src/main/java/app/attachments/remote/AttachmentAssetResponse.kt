package app.attachments.remote

import app.serialization.adapters.UrlSerializer
import io.ktor.http.Url
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An attachment of a footprint as the server sends it: a photo, video, GPX or PDF file with its
 * sizes and flags. Only filename is required; type is "photo", "video", "gpx" or "pdf".
 */
@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.remote.models.AttachmentAssetResponse")
data class AttachmentAssetResponse(
    val filename: String,
    val footprint: String? = null,
    val caption: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    @SerialName("time") val timestamp: Long? = null,
    val sizes: AttachmentUrlsSizesResponse? = null,
    val preparing: Boolean? = null,
    val admin: Boolean? = null,
    @SerialName("private") val isPrivate: Boolean? = null,
    @SerialName("comments_disabled") val commentsDisabled: Boolean? = null,
    val ratio: Double = -1.0,
    @SerialName("comments_total") val commentsTotal: Int = 0,
    @SerialName("playback_position") val playbackPosition: Int = 0,
    @SerialName("uploaded_chunks") val uploadedChunks: Int = 0,
    @SerialName("first_chunk_timestamp") val firstChunkTimestamp: Long = -1,
    @SerialName("uploaded_timestamp") val uploadedTimestamp: Long = -1,
    @SerialName("online") val isUploaded: Boolean = true,
    val type: String? = null,
    @Serializable(with = UrlSerializer::class)
    val uri: Url? = null,
    @SerialName("file_path_prepared") val filePathPrepared: String? = null,
    @SerialName("gpx_distance") val gpxDistance: String? = null,
    @SerialName("gpx_duration") val gpxDuration: String? = null,
    @SerialName("gpx_elevation_gain") val gpxElevationGain: String? = null,
    @SerialName("gpx_max_altitude") val gpxMaxAltitude: String? = null,
)
