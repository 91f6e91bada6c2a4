/*
 * Copies an AttachmentAssetModel field by field into a new ImageMetaData, renaming fields to the
 * data model's names. The type, uri and sizes values are converted on the way rather than assigned
 * directly.
 */
package app.imagedata

import android.net.Uri
import app.attachments.asset.AttachmentAssetModel
import com.zenvalio.core.datamodel.ImageMetaData

class ImageMetaDataMapper {

    fun toImageMetaData(from: AttachmentAssetModel) : ImageMetaData {
        val imageMetaData = ImageMetaData()
        imageMetaData.filename = from.filename
        imageMetaData.footprintId = from.footprintId
        imageMetaData.caption = from.caption
        imageMetaData.lat = from.lat
        imageMetaData.lng = from.lng
        imageMetaData.timestamp = from.timestamp
        imageMetaData.preparing = from.isPreparing
        imageMetaData.isAdmin = from.isAdmin
        imageMetaData.isPrivate = from.isPrivate
        imageMetaData.commentsDisabled = from.areCommentsDisabled
        imageMetaData.ratio = from.ratio
        imageMetaData.commentsTotal = from.commentsTotal
        // playbackPosition lands in index, which the serializer writes under the key
        // playback_position.
        imageMetaData.index = from.playbackPosition
        imageMetaData.uploadedChunks = from.uploadedChunksCount
        imageMetaData.firstChunkTimestamp = from.dateFirstChunkUploaded
        imageMetaData.uploadedTimestamp = from.uploadedTimestamp
        imageMetaData.online = from.isUploaded
        // type is stored as the model type's value property, not as the type object itself.
        imageMetaData.type = from.type.value
        // The uri is rebuilt as an android Uri from its string form; a null uri stays null.
        imageMetaData.uri = if (from.uri != null) Uri.parse(from.uri.toString()) else null
        imageMetaData.filePathPrepared = from.filePathPrepared
        imageMetaData.gpxDistance = from.gpxDistance
        imageMetaData.gpxDuration = from.gpxDuration
        imageMetaData.gpxElevationGain = from.gpxElevationGain
        imageMetaData.gpxMaxAltitude = from.gpxMaxAltitude
        // Sizes are mapped only when present, and otherwise sizes is left null rather than an
        // empty ImageSizes.
        imageMetaData.sizes = from.sizes?.let { ImageSizesMapper().toImageSizes(it) }
        return imageMetaData
    }
}
