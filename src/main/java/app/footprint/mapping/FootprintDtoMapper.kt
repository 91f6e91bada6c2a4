package app.footprint.mapping

import app.footprint.model2.PrivacyType
import app.util.StringListParser
import com.zenvalio.core.datamodel.Map
import trip.domain.model.FootprintCategory
import trip.domain.model.TripModel
import kotlinx.datetime.LocalDate

class FootprintDtoMapper(
) {

    /**
     * A null input or any exception thrown while parsing yields null, so one malformed date leaves
     * that field empty instead of failing the whole mapping.
     */
    private fun parseUriOrNull(s: String?): LocalDate? =
        s?.let {
            try { LocalDate.parse(it) } catch (_: Exception) { null }
        }

    fun toModel(from: Map): TripModel {
        // The two bare null arguments bind by position in TripModel's constructor, so reordering
        // its parameters changes which fields they fill. For footprintsOnline, a statsFootprints
        // of "12" gives 12; null or non-numeric text falls back to footprintsOnline, where -1
        // becomes null and 5 stays 5. A sortOrder matching no category maps to null.
        return TripModel(
            id = from.id,
            userId = from.userId,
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
            picture = from.picture,
            privateLinkSecret = from.privateLinkSecret,
            route = from.route,
            countDays = from.countDays,
            commentsDisabled = from.commentsDisabled,
            current = from.current,
            bookmarked = from.bookmarked,
            archived = from.archived,
            null,
            statsTransport = from.statsTransport?.toString(),

            // Prefer statsFootprints parsed as Int, else footprintsOnline (-1 -> null)
            footprintsOnline =
                from.statsFootprints
                    ?.toIntOrNull()
                    ?: from.footprintsOnline.let { if (it == -1) null else it },

            categoryString = from.categoryString,
            trackerDelayDays = from.trackerDelayDays,
            trackerNoDelayCf = from.trackerNoDelayCf,

            // sortOrder maps to the category with the same value string
            sortOrder = from.sortOrder?.let { raw ->
                FootprintCategory
                    .entries
                    .firstOrNull { raw.value!!.contentEquals(it.value) }
            },
            null,
        )
    }
}
