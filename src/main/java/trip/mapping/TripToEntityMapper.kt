/*
 * Flattens a TripModel into the TripEntity row that TripMapper reads back. Enums are stored as
 * their value text, imageUrl goes into picture, and the has/is/are flags go to the plain column
 * names.
 */
package trip.mapping

import app.util.StringListParser
import trip.domain.model.TripModel
import trip.entity.TripEntity

/**
 * Maps a trip to its row of the trips table; the users are kept as JSON text.
 */
class TripToEntityMapper {

    /**
     * Sort orders are stored by value, so ASC is written as "ASC", which TripMapper's exact match
     * reads back to ASC. Privacy is written as its value, which TripMapper passes back through
     * PrivacyType.fromValue. A null users list stays null instead of going through
     * StringListParser.
     */
    fun map(from: TripModel): TripEntity = TripEntity(
        id = from.id,
        creatorId = from.creatorId,
        users = from.users?.let { StringListParser.parse(it) },
        name = from.name,
        subline = from.subline,
        description = from.description,
        descriptionDefault = from.descriptionDefault,
        sortDate = from.sortDate,
        dateRange = from.dateRange,
        startDate = from.startDate,
        endDate = from.endDate,
        privacy = from.privacy?.value,
        statsFootprints = from.statsFootprints,
        statsCountries = from.statsCountries,
        statsDays = from.statsDays,
        statsPhotos = from.statsPhotos,
        statsVideos = from.statsVideos,
        statsDistance = from.statsDistance,
        statsDistanceUnit = from.statsDistanceUnit,
        statsFlags = from.statsFlags,
        picture = from.imageUrl,
        privateLinkSecret = from.privateLinkSecret,
        footprintsOnlineCount = from.footprintsOnlineCount,
        route = from.hasRoute,
        countDays = from.hasCountDays,
        commentsDisabled = from.areCommentsDisabled,
        current = from.isCurrent,
        bookmarked = from.isBookmarked,
        isArchived = from.isArchived,
        isEditorsChoice = from.isEditorsChoice,
        statsTransport = from.statsTransport,
        categoriesString = from.categoriesString,
        trackerDelayDays = from.trackerDelayDays,
        hasTrackerNoDelayCF = from.hasTrackerNoDelayCF,
        userSelectedFootprintSortOrder = from.userSelectedFootprintSortOrder?.value,
        systemFootprintSortOrder = from.systemFootprintSortOrder?.value,
    )
}
