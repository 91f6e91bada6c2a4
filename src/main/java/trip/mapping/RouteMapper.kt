/*
 * Turns one TripResponse into a TripModel in a single call to map, keeping no state between calls.
 * Privacy, the two dates and the sort order become null rather than throwing when they fail to
 * parse. creatorId and isEditorsChoice are set to null here, and the users list goes through
 * SourceTripToDomainMapper item by item.
 */
package trip.mapping

import app.footprint.model2.PrivacyType
import app.trip.remote.TripResponse
import data.mapping.SourceTripToDomainMapper
import kotlinx.datetime.LocalDate
import kotlinx.serialization.json.JsonPrimitive
import trip.domain.model.FootprintSortOrder
import trip.domain.model.TripModel

/**
 * Maps a trip from the server to the domain model. The number flags become booleans (1 is set),
 * dates and the sort order are parsed; a value that does not parse is left empty.
 */
class RouteMapper {

    /**
     * Each number flag is true only for 1, so 0 or 2 give false and null stays null. The sort text
     * matches ignoring case, so "desc" gives DESC. For statsTransport, a JSON primitive yields its
     * content, so a string comes without quotes; any other value yields its toString text.
     */
    fun map(from: TripResponse): TripModel = TripModel(
        id = from.id,
        creatorId = null,
        users = from.users?.map { SourceTripToDomainMapper().mapToDomain(it) },
        name = from.name,
        subline = from.subline,
        description = from.description,
        descriptionDefault = from.descriptionDefault,
        sortDate = from.sortDate,
        dateRange = from.dateRange,
        startDate = from.startDate.toLocalDate(),
        endDate = from.endDate.toLocalDate(),
        privacy = from.privacy?.let { runCatching { PrivacyType.fromValue(it) }.getOrNull() },
        statsFootprints = from.statsFootprints,
        statsCountries = from.statsCountries,
        statsDays = from.statsDays,
        statsPhotos = from.statsPhotos,
        statsVideos = from.statsVideos,
        statsDistance = from.statsDistance,
        statsDistanceUnit = from.statsDistanceUnit,
        statsFlags = from.statsFlags,
        imageUrl = from.picture,
        privateLinkSecret = from.privateLinkSecret,
        hasRoute = from.route?.let { it == 1 },
        hasCountDays = from.countDays?.let { it == 1 },
        areCommentsDisabled = from.commentsDisabled?.let { it == 1 },
        isCurrent = from.current?.let { it == 1 },
        isBookmarked = from.bookmarked?.let { it == 1 },
        isArchived = from.archived,
        isEditorsChoice = null,
        statsTransport = from.statsTransport?.let { (it as? JsonPrimitive)?.content ?: it.toString() },
        footprintsOnlineCount = from.footprintsTotal,
        categoriesString = from.categoryString,
        trackerDelayDays = from.trackerDelayDays,
        hasTrackerNoDelayCF = from.trackerNoDelayCf,
        systemFootprintSortOrder = from.sort?.let { sort ->
            FootprintSortOrder.entries.firstOrNull { it.value.equals(sort, ignoreCase = true) }
        },
    )

    /**
     * LocalDate.parse reads ISO year-month-day text. Any other form, or a blank string, makes the
     * parse throw, and runCatching turns that into null.
     */
    private fun String?.toLocalDate(): LocalDate? =
        this?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
}
