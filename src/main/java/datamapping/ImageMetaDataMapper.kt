/*
 * Builds one AttachmentAssetModel from an AttachmentAssetResponse, field by field. Several fields
 * are renamed, the nested sizes go through LocationDataMapper, and the raw type is turned into an
 * AssetType.
 */
package datamapping

import app.attachments.remote.AttachmentAssetResponse
import app.attachments.asset.AssetType
import app.attachments.asset.AttachmentAssetModel

class ImageMetaDataMapper {

    /**
     * Null sizes stay null. A type equal to no entry's value falls back to AssetType.PHOTO; for
     * example, a response type matching no AssetType value is mapped to PHOTO.
     */
    fun map(from: AttachmentAssetResponse): AttachmentAssetModel {
        return AttachmentAssetModel(
            filename = from.filename,
            footprintId = from.footprint,
            caption = from.caption,
            lat = from.lat,
            lng = from.lng,
            timestamp = from.timestamp,
            sizes = from.sizes?.run { LocationDataMapper().map(this) },
            isPreparing = from.preparing,
            isAdmin = from.admin,
            isPrivate = from.isPrivate,
            areCommentsDisabled = from.commentsDisabled,
            ratio = from.ratio,
            commentsTotal = from.commentsTotal,
            playbackPosition = from.playbackPosition,
            uploadedChunksCount = from.uploadedChunks,
            dateFirstChunkUploaded = from.firstChunkTimestamp,
            uploadedTimestamp = from.uploadedTimestamp,
            isUploaded = from.isUploaded,
            type =
                AssetType.entries.firstOrNull { assetType -> assetType.value == from.type }
                    ?: AssetType.PHOTO
            ,
            uri = from.uri,
            filePathPrepared = from.filePathPrepared,
            gpxDistance = from.gpxDistance,
            gpxDuration = from.gpxDuration,
            gpxElevationGain = from.gpxElevationGain,
            gpxMaxAltitude = from.gpxMaxAltitude,
        )
    }

}
