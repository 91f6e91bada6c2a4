package trip.entity

import kotlinx.datetime.LocalDate

/**
 * A row of the trips table; creatorId is the owner's user id.
 */
data class TripEntity(
    val id: String,
    val creatorId: String? = null,
    val users: String? = null,
    val name: String? = null,
    val subline: String? = null,
    val description: String? = null,
    val descriptionDefault: String? = null,
    val sortDate: String? = null,
    val dateRange: String? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val privacy: String? = null,
    val statsFootprints: String? = null,
    val statsCountries: String? = null,
    val statsDays: String? = null,
    val statsPhotos: String? = null,
    val statsVideos: String? = null,
    val statsDistance: String? = null,
    val statsDistanceUnit: String? = null,
    val statsFlags: String? = null,
    val picture: String? = null,
    val privateLinkSecret: String? = null,
    val footprintsOnlineCount: Int? = null,
    val route: Boolean? = null,
    val countDays: Boolean? = null,
    val commentsDisabled: Boolean? = null,
    val current: Boolean? = null,
    val bookmarked: Boolean? = null,
    val isArchived: Boolean? = null,
    val isEditorsChoice: Boolean? = null,
    val statsTransport: String? = null,
    val categoriesString: String? = null,
    val trackerDelayDays: Int? = null,
    val hasTrackerNoDelayCF: Boolean? = null,
    val userSelectedFootprintSortOrder: String? = null,
    val systemFootprintSortOrder: String? = null,
)
