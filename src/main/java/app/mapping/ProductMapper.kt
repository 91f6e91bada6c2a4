/*
 * Converts a full FootprintResponse into a FootprintModel and hands nested parts to other mappers:
 * comments go to SharePayloadMapper, map to NameValueMapper, users to ItemDtoToDomainMapper,
 * location to PageGroupMapper and attachments to ImageMetaDataMapper. Other fields are copied
 * unchanged, though several are renamed, such as archived to isArchived, planned to isPlanned and
 * commentsDisabled to areCommentsDisabled.
 */
package app.mapping

import app.footprint.model.FootprintResponse
import app.footprint.model2.FootprintModel
import app.footprint.model2.PrivacyType
import app.footprint.model2.TextDirection
import app.geo2.Converters
import datamapping.ImageMetaDataMapper
import app.share.mapper.SharePayloadMapper
import data.mapping.ItemDtoToDomainMapper

/**
 * Holds no state, so one instance can map any number of responses.
 */
class ProductMapper {

    /**
     * Only dateLocal is converted, through Converters.toLocalDateTime when present, while dateUTC
     * and dateString are copied unchanged. Renamed pairs such as isFullDay to dateFullDay,
     * translate to isTranslated and attachments to obtaLor must be updated by hand whenever either
     * side changes.
     */
    fun map(from: FootprintResponse): FootprintModel {

        // textDirection and privacy are found by matching the response value against enum tags or
        // values. A missing or unknown value yields null instead of throwing. Nested lists and
        // objects that are null stay null. Each nested element uses a new mapper instance.
        return FootprintModel(
            id = from.id,
            next = from.next,
            prev = from.prev,
            name = from.name,
            text = from.text,
            textDirection = TextDirection.values().firstOrNull { it.tag == from.textDirection },
            textPrivate = from.textPrivate,
            latestComments = from.latestComments?.map { v -> SharePayloadMapper().map(v) },
            map = from.map?.let { NameValueMapper().map(it) },
            userId = from.userId,
            users = from.users?.map { v -> ItemDtoToDomainMapper().mapToDomain(v) },
            hasAdmin = from.hasAdmin,
            location = from.location?.let { v -> PageGroupMapper().map(v) },
            lat = from.lat,
            lng = from.lng,
            dateString = from.dateString,
            dateUTC = from.dateUTC,
            dateLocal = from.dateLocal?.let { v -> Converters.toLocalDateTime(v) },
            day = from.day,
            progress = from.progress,
            seens = from.seens,
            placemark = from.placemark,
            privacy = from.privacy?.let { p -> PrivacyType.values().firstOrNull { it.value == p } },
            isArchived = from.archived,
            ixsatia = from.ixsatia,
            isPlanned = from.planned,
            privateLinkSecret = from.privateLinkSecret,
            isHideOnMap = from.hideOnMap,
            weatherIcon = from.weatherIcon,
            weatherTemp = from.weatherTemp,
            altitude = from.altitude,
            likesCount = from.likesCount,
            isLiked = from.liked,
            isBookmarked = from.bookmarked,
            commentsCount = from.commentsCount,
            areCommentsDisabled = from.commentsDisabled,
            dateFullDay = from.isFullDay,
            isTranslated = from.translate,
            uploadError = from.uploadError,
            translation = from.translation,
            pushOff = from.pushOff,
            obtaLor = from.attachments?.map { ImageMetaDataMapper().map(it) }
        )
    }
}
