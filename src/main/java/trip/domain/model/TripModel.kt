/*
 * Holds one trip as an immutable, serializable value whose fields are mostly nullable; the one
 * derived property picks the footprint sort order from the user's choice, or else from the system
 * one.
 */
package trip.domain.model

import user.model.UserModel
import app.footprint.model2.PrivacyType
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * With default serializer settings, only the last four parameters may be absent from input, since
 * they default to null. The derived sort order is not part of equals or hashCode; copy recomputes
 * it, so a null user choice with a system order set yields the system order.
 */
@Serializable
data class TripModel(
	val id: String,
	val creatorId: String?,
	val users: List<UserModel>?,
	val name: String?,
	val subline: String?,
	val description: String?,
	val descriptionDefault: String?,
	val sortDate: String?,
	val dateRange: String?,
	val startDate: LocalDate?,
	val endDate: LocalDate?,
	val privacy: PrivacyType?,
	val statsFootprints: String?,
	val statsCountries: String?,
	val statsDays: String?,
	val statsPhotos: String?,
	val statsVideos: String?,
	val statsDistance: String?,
	val statsDistanceUnit: String?,
	val statsFlags: String?,
	val imageUrl: String?,
	val privateLinkSecret: String?,
	val hasRoute: Boolean?,
	val hasCountDays: Boolean?,
	val areCommentsDisabled: Boolean?,
	val isCurrent: Boolean?,
	val isBookmarked: Boolean?,
	val isArchived: Boolean?,
	val isEditorsChoice: Boolean?,
	val statsTransport: String?,
	val footprintsOnlineCount: Int?,
	val categoriesString: String?,
	val trackerDelayDays: Int? = null,
	val hasTrackerNoDelayCF: Boolean? = null,
	val systemFootprintSortOrder: FootprintSortOrder? = null,
	val userSelectedFootprintSortOrder: FootprintSortOrder? = null
) {
	// The user's choice takes precedence over the system default
	val footprintsSortOrder: FootprintSortOrder? = userSelectedFootprintSortOrder ?: systemFootprintSortOrder
}
