/*
 * Builds a fresh Map from a TripModel by copying each field straight across and converting only
 * where types differ: dates become strings, privacy and sort order pass through their value, users
 * go through StringListParser, and the transport stats string is parsed into a JSON object.
 */
package app.footprint.mapping2

import com.zenvalio.core.datamodel.Map
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.datetime.LocalDate
import trip.domain.model.TripModel
import app.util.StringListParser

class FootprintMapper {

    private fun LocalDate?.toStringOrNull(): String? = this?.toString()
    /**
     * Any parse failure, including valid JSON that is not an object, yields null.
     */
    private fun String.parseJsonObject(): JsonObject? =
        try { JsonParser.parseString(this).asJsonObject } catch (e: Exception) { null }

    fun toMap(from: TripModel): Map = Map().apply {
        id = from.id
        userId = from.creatorId
        // A null user list is parsed as empty.
        users = StringListParser.parse(from.users ?: emptyList())
        name = from.name
        subline = from.subline
        description = from.description
        descriptionDefault = from.descriptionDefault
        sortDate = from.sortDate
        dateRange = from.dateRange
        // Dates go out in LocalDate's ISO form, and null stays null.
        startDate = from.startDate.toStringOrNull()
        endDate = from.endDate.toStringOrNull()
        privacy = from.privacy?.value
        statsFootprints = from.statsFootprints
        statsCountries = from.statsCountries
        statsDays = from.statsDays
        statsPhotos = from.statsPhotos
        statsVideos = from.statsVideos
        statsDistance = from.statsDistance
        statsDistanceUnit = from.statsDistanceUnit
        statsFlags = from.statsFlags
        picture = from.imageUrl
        privateLinkSecret = from.privateLinkSecret
        route = from.hasRoute
        countDays = from.hasCountDays
        commentsDisabled = from.areCommentsDisabled
        current = from.isCurrent
        bookmarked = from.isBookmarked
        archived = from.isArchived
        // Malformed transport stats leave the field null instead of throwing.
        statsTransport = from.statsTransport?.parseJsonObject()
        // A missing count is stored as -1.
        footprintsOnline = from.footprintsOnlineCount ?: -1
        categoryString = from.categoriesString
        trackerDelayDays = from.trackerDelayDays
        trackerNoDelayCf = from.hasTrackerNoDelayCF
        sortOrder = from.systemFootprintSortOrder?.let { Map.SortOrder.fromValue(it.value) }
    }
}
