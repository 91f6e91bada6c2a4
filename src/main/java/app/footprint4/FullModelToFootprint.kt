/*
 * Rebuilds a Footprint entity from a FootprintModel, reversing the full-model read. Nested values
 * are written back to JSON text columns, and the record is stamped online with sync state ON.
 * Attachments are mapped to image metadata twice: once as JSON in imagesJson and once as the
 * images list.
 */
package app.footprint4

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.zenvalio.core.datamodel.Footprint
import app.storage.JsonProvider
import app.imagedata.ImageMetaDataListSerializer
import app.imagedata.ImageMetaDataMapper
import app.footprint.model2.FootprintModel
import app.footprint.model2.SyncState
import user.model.UserShortModel

class FullModelToFootprint {

    fun convert(from: FootprintModel): Footprint {
        val to = Footprint()

        to.id = from.id
        to.nextId = from.next
        to.prevId = from.prev
        to.name = from.name
        to.text = from.text
        to.textPrivate = from.textPrivate
        // Attachments are stored as image metadata through the app's shared Json and
        // ImageMetaDataListSerializer, not as AttachmentAssetModel.
        to.imagesJson = from.obtaLor
            ?.let { imageAssetList ->
                JsonProvider.getJson().encodeToString(
                    ImageMetaDataListSerializer,
                    imageAssetList.map {
                        ImageMetaDataMapper().toImageMetaData(it)
                    }
                )
            }
        to.mapId = from.map?.id
        to.mapName = from.map?.name
        to.userId = from.userId
        // Null users leaves usersJson null rather than storing the text "null".
        to.usersJson = from.users
            ?.let {
                Json.Default.encodeToString(ListSerializer(UserShortModel.serializer()), it)
            }
        to.admin = from.hasAdmin
        // Every converted footprint is marked online (not offline) and sync state ON, whatever the model
        // holds.
        to.offline = false
        to.syncStatus = SyncState.ON.code
        to.lat = from.lat?.toString()
        to.lng = from.lng?.toString()
        to.dateString = from.dateString
        to.dateUtc = from.dateUTC
        to.dateLocal = from.dateLocal?.toString()
        to.day = from.day
        to.progress = from.progress
        to.placemark = from.placemark
        to.privacy = from.privacy?.value
        to.isPrivate = from.isPrivate
        to.archived = from.isArchived
        to.ixsatia = from.ixsatia
        to.planned = from.isPlanned
        to.privateLinkSecret = from.privateLinkSecret
        to.hideOnMap = from.isHideOnMap
        to.weatherIcon = from.weatherIcon
        to.weatherTemp = from.weatherTemp
        to.altitude = from.altitude
        to.likesTotal = from.likesCount
        to.liked = from.isLiked
        to.bookmarked = from.isBookmarked
        to.commentsTotal = from.commentsCount
        to.commentsDisabled = from.areCommentsDisabled
        to.fullDay = from.dateFullDay
        // A null isTranslated counts as false and gives 0.
        to.translate = if (from.isTranslated == true) 1 else 0
        to.uploadError = from.uploadError
        to.translation = from.translation
        // Unlike the other JSON columns, location is always encoded, so a null location is stored
        // as the text "null" rather than a null column.
        to.location = Json.Default.encodeToString(
            FootprintModel.LocationModel.serializer().nullable,
            from.location
        )
        to.pushOff = from.pushOff
        // Fills the commentUrl column, which FootprintToFullModel decodes as the latest comments
        // list.
        to.commentUrl = from.encodeLatestComments()
        to.seens = from.seens
        // Null attachments give an empty list, never null; ArrayList copies the mapped result into
        // a mutable list.
        to.images = ArrayList(from.obtaLor?.map {
            ImageMetaDataMapper().toImageMetaData(it)
        } ?: emptyList())

        return to
    }

}
