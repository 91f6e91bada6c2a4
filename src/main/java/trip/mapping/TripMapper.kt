/*
 * Builds a TripModel from a stored TripEntity and attaches the user list given at construction to
 * every trip it maps. One mapper instance therefore suits only trips that share those users.
 * Stored fields pass through unchanged, except privacy, which goes through PrivacyType.fromValue,
 * and the two sort-order strings, which are matched back to enum constants.
 */
package trip.mapping

import app.footprint.model2.PrivacyType
import trip.domain.model.FootprintSortOrder
import trip.domain.model.TripModel
import trip.entity.TripEntity
import user.model.UserModel

/**
 * Maps a row of the trips table to the domain model with the trip's users, which the caller
 * reads from their own table.
 */
class TripMapper(private val users: List<UserModel>) {

    /**
     * The entity's users column is not read here; users comes from the constructor. A privacy
     * value that fromValue rejects by throwing becomes null.
     */
    fun map(from: TripEntity): TripModel = TripModel(
        id = from.id,
        creatorId = from.creatorId,
        users = users,
        name = from.name,
        subline = from.subline,
        description = from.description,
        descriptionDefault = from.descriptionDefault,
        sortDate = from.sortDate,
        dateRange = from.dateRange,
        startDate = from.startDate,
        endDate = from.endDate,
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
        hasRoute = from.route,
        hasCountDays = from.countDays,
        areCommentsDisabled = from.commentsDisabled,
        isCurrent = from.current,
        isBookmarked = from.bookmarked,
        isArchived = from.isArchived,
        isEditorsChoice = from.isEditorsChoice,
        statsTransport = from.statsTransport,
        footprintsOnlineCount = from.footprintsOnlineCount,
        categoriesString = from.categoriesString,
        trackerDelayDays = from.trackerDelayDays,
        hasTrackerNoDelayCF = from.hasTrackerNoDelayCF,
        systemFootprintSortOrder = from.systemFootprintSortOrder.toSortOrder(),
        userSelectedFootprintSortOrder = from.userSelectedFootprintSortOrder.toSortOrder(),
    )

    /**
     * Matching is exact and case-sensitive, unlike the server mapping: "ASC" gives ASC, while
     * "asc" gives null.
     */
    private fun String?.toSortOrder(): FootprintSortOrder? =
        this?.let { value -> FootprintSortOrder.entries.firstOrNull { it.value == value } }
}
