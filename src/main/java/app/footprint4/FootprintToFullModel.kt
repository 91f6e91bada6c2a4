/*
 * Maps a stored Footprint entity to the full FootprintModel. Most fields copy across unchanged.
 * The JSON text columns for attachments, users, location and latest comments are decoded with a
 * lenient Json, and text coordinates are parsed to Double. The local date and privacy value go
 * through their helpers, and the integer translate flag becomes a Boolean. Only the attachments
 * decode is guarded: bad JSON there yields null attachments, while bad JSON in the other three
 * columns makes convert throw.
 */
package app.footprint4

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import app.attachments.asset.AttachmentAssetModel
import com.zenvalio.core.datamodel.Footprint
import comments.model.CommentShortModel
import app.geo2.Converters
import app.footprint.model2.FootprintModel
import app.footprint.model2.PrivacyType
import user.model.UserShortModel

class FootprintToFullModel {

    fun convert(from: Footprint): FootprintModel {
        // A new Json is built on each call, keeping the defaults but ignoring keys the model
        // classes do not declare, so extra fields in stored JSON do not fail decoding.
        val json = Json(Json.Default) { ignoreUnknownKeys = true }
        val id = from.id
        val next = from.nextId
        val prev = from.prevId
        val name = from.name
        val text = from.text
        val textPrivate = from.textPrivate
        val attachments = from.imagesJson
            ?.let {
                // Any decode failure leaves attachments null rather than failing the whole
                // conversion.
                try {
                    return@let json.decodeFromString(
                        ListSerializer(AttachmentAssetModel.serializer()),
                        it
                    )
                } catch (ex: Exception) {
                    ex.toString()
                    null
                }
            }
        val map = from.mapId
            ?.let {
                // A map model exists only when mapId is set; a mapName without an id is dropped.
                FootprintModel.MapModel(id = it, name = from.mapName)
            }
        val userId = from.userId
        // The nullable serializer lets the JSON literal null decode to null; unlike attachments,
        // malformed text here throws out of convert.
        val users = from.usersJson
            ?.let {
                json.decodeFromString(
                    ListSerializer(UserShortModel.serializer()).nullable,
                    it
                )
            }
        val hasAdmin = from.admin
        // Unparsable text such as "abc" or "" becomes null instead of throwing, while "48.25"
        // gives 48.25.
        val lat = from.lat?.let {
            it.toDoubleOrNull()
        }
        val lng = from.lng?.let {
            it.toDoubleOrNull()
        }
        val dateString = from.dateString
        val dateUtc = from.dateUtc
        val dateLocal = from.dateLocal?.let {
            Converters.toLocalDateTime(it)
        }
        val day = from.day
        val progress = from.progress
        val seens = from.seens
        val placemark = from.placemark
        // A null privacy stays null without calling fromValue.
        val privacy = from.privacy?.let {
            PrivacyType.fromValue(it)
        }
        val archived = from.archived
        // Missing nights count as 0.
        val nights = from.ixsatia ?: 0
        val planned = from.planned
        val privateLinkSecret = from.privateLinkSecret
        val hideOnMap = from.hideOnMap
        val pushOff = from.pushOff
        val weatherIcon = from.weatherIcon
        val weatherTemp = from.weatherTemp
        val altitude = from.altitude
        val likesTotal = from.likesTotal
        val liked = from.liked
        val bookmarked = from.bookmarked
        val commentsTotal = from.commentsTotal
        val commentsDisabled = from.commentsDisabled
        val fullDay = from.fullDay
        // Only exactly 1 counts as translated; 0, 2 or null all give false.
        val translate = from.translate == 1
        val uploadError = from.uploadError
        val translation = from.translation
        // location and commentUrl both hold JSON text decoded with nullable serializers;
        // commentUrl carries a list of CommentShortModel, which is passed on as latestComments.
        val location = from.location
            ?.let {
                json.decodeFromString(
                    FootprintModel.LocationModel.serializer().nullable,
                    it
                )
            }
        val comments = from.commentUrl
            ?.let {
                json.decodeFromString(
                    ListSerializer(CommentShortModel.serializer()).nullable,
                    it
                )
            }
        // Named arguments bind each value to its model field despite renames, for example
        // likesTotal to likesCount, nights to ixsatia and attachments to obtaLor.
        return FootprintModel(
            id = id,
            next = next,
            prev = prev,
            name = name,
            text = text,
            textPrivate = textPrivate,
            map = map,
            userId = userId,
            users = users,
            hasAdmin = hasAdmin,
            lat = lat,
            lng = lng,
            dateString = dateString,
            dateUTC = dateUtc,
            dateLocal = dateLocal,
            day = day,
            progress = progress,
            seens = seens,
            placemark = placemark,
            privacy = privacy,
            isArchived = archived,
            ixsatia = nights,
            isPlanned = planned,
            privateLinkSecret = privateLinkSecret,
            isHideOnMap = hideOnMap,
            weatherIcon = weatherIcon,
            weatherTemp = weatherTemp,
            altitude = altitude,
            likesCount = likesTotal,
            isLiked = liked,
            isBookmarked = bookmarked,
            commentsCount = commentsTotal,
            areCommentsDisabled = commentsDisabled,
            dateFullDay = fullDay,
            isTranslated = translate,
            uploadError = uploadError,
            translation = translation,
            location = location,
            latestComments = comments,
            pushOff = pushOff,
            obtaLor = attachments
        )
    }

}
