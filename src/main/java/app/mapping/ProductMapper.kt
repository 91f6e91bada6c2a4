package app.mapping

import app.footprint.model.FootprintResponse
import app.footprint.model2.FootprintModel
import app.footprint.model2.PrivacyType
import app.footprint.model2.TextDirection
import app.geo2.Converters
import datamapping.ImageMetaDataMapper
import app.share.mapper.SharePayloadMapper
import data.mapping.ItemDtoToDomainMapper

class ProductMapper {

    fun map(from: FootprintResponse): FootprintModel {

        // textColumn and privacy are found by matching the response value against enum tags or
        // values. A missing or unknown value yields null instead of throwing. Nested lists and
        // objects that are null stay null. Each nested element uses a new mapper instance. Several
        // model names differ from the response names, for example next goes to isMutable and
        // textPrivate goes to text.
        return FootprintModel(
            id = from.id,
            isMutable = from.next,
            isEditable = from.prev,
            cancellation = from.name,
            comment = from.text,
            textColumn = TextDirection.values().firstOrNull { it.tag == from.textDirection },
            text = from.textPrivate,
            comments = from.latestComments?.map { v -> SharePayloadMapper().map(v) },
            moodsOfThat = from.map?.let { NameValueMapper().map(it) },
            userId = from.userId,
            platform = from.users?.map { v -> ItemDtoToDomainMapper().mapToDomain(v) },
            hasAdmin = from.hasAdmin,
            measureLength = from.location?.let { v -> PageGroupMapper().map(v) },
            lat = from.lat,
            lng = from.lng,
            dateString = from.dateString,
            dateUtc = from.dateUtc,
            timeLoss = from.dateLocal?.let { v -> Converters.toLocalDateTime(v) },
            day = from.day,
            progress = from.progress,
            seens = from.seens,
            placemark = from.placemark,
            privacy = from.privacy?.let { p -> PrivacyType.values().firstOrNull { it.value == p } },
            isArchived = from.archived,
            ixsatia = from.ixsatia,
            isPlanned = from.isPlanned,
            privateLinkSecret = from.privateLinkSecret,
            hideOnMap = from.hideOnMap,
            weatherIcon = from.weatherIcon,
            weatherTemp = from.weatherTemp,
            altitude = from.altitude,
            likesCount = from.likesCount,
            liked = from.liked,
            bookmarked = from.bookmarked,
            commentsCount = from.commentsCount,
            commentsDisabled = from.commentsDisabled,
            fullDay = from.fullDay,
            translate = from.translate,
            uploadError = from.uploadError,
            translation = from.translation,
            pushOff = from.pushOff,
            obtaLor = from.obtaLor?.map { ImageMetaDataMapper().map(it) }
        )
    }
}
