/*
 * Converts the imported data-model Map record into a TripModel in one stateless toModel call. Most
 * fields are copied one to one or only renamed, such as picture to imageUrl and route to hasRoute.
 * The derived values are the two dates, parsed by parseUriOrNull, the footprint count and the
 * system sort order.
 */
package app.footprint.mapping

import app.footprint.model2.PrivacyType
import app.util.StringListParser
import com.zenvalio.core.datamodel.Map
import trip.domain.model.FootprintSortOrder
import trip.domain.model.TripModel
import kotlinx.datetime.LocalDate

/**
 * Has no constructor parameters or fields, so each toModel result depends only on its argument.
 */
class FootprintDtoMapper(
) {

    /**
     * Parses ISO-8601 year-month-day text. Null input, and any text LocalDate.parse rejects, give
     * null instead of throwing, so one malformed date empties only that field and does not fail
     * the whole mapping.
     */
    private fun parseUriOrNull(s: String?): LocalDate? =
        s?.let {
            try { LocalDate.parse(it) } catch (_: Exception) { null }
        }

    /**
     * Map here is the imported data-model type, not the Kotlin collection. The -1 rule applies
     * only to the fallback: a statsFootprints of "-1" parses to -1, which is non-null, so -1 is
     * returned. If several sort-order entries share a value, the first in declaration order wins.
     */
    fun toModel(from: Map): TripModel {
        // isEditorsChoice and userSelectedFootprintSortOrder stay null. For footprintsOnline, a statsFootprints
        // of "12" gives 12; null or non-numeric text falls back to footprintsOnline, where -1
        // becomes null and 5 stays 5. A sortOrder matching no category maps to null.
        return TripModel(
            id = from.id,
            creatorId = from.userId,
            users = StringListParser.parse(from.users),
            name = from.name,
            subline = from.subline,
            description = from.description,
            descriptionDefault = from.descriptionDefault,
            sortDate = from.sortDate,
            dateRange = from.dateRange,
            startDate = parseUriOrNull(from.startDate),
            endDate = parseUriOrNull(from.endDate),
            // Convert String -> PrivacyType
            privacy = PrivacyType.fromValue(from.privacy),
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
            isArchived = from.archived,
            isEditorsChoice = null,
            statsTransport = from.statsTransport?.toString(),

            // Prefer statsFootprints parsed as Int, else footprintsOnline (-1 -> null)
            footprintsOnlineCount =
                from.statsFootprints
                    ?.toIntOrNull()
                    ?: from.footprintsOnline.let { if (it == -1) null else it },

            categoriesString = from.categoryString,
            trackerDelayDays = from.trackerDelayDays,
            hasTrackerNoDelayCF = from.trackerNoDelayCf,

            // sortOrder maps to the category with the same value string
            systemFootprintSortOrder = from.sortOrder?.let { raw ->
                FootprintSortOrder
                    .entries
                    .firstOrNull { raw.value!!.contentEquals(it.value) }
            },
            userSelectedFootprintSortOrder = null,
        )
    }
}
