/*
 * Performs the same mapping as ModelToCoordinate, but puts the two ids given at construction into
 * the sixth and eighth constructor arguments. Those ids are applied to every model the instance
 * converts.
 */
package app.footprint4

import com.zenvalio.core.datamodel.FootprintCoordinate
import app.geo2.Converters
import app.footprint.model2.FootprintCoordinateModel
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ModelToCoordinateWithIds(
    private val firstId: String?,
    private val secondId: String?
) {

    fun convert(from: FootprintCoordinateModel): FootprintCoordinate {
        // A missing progress becomes 0.0f, and a null dateLocal or insertDate stays null.
        return FootprintCoordinate(
            from.lat.toFloat(),
            from.lng.toFloat(),
            from.icon,
            from.name,
            from.footprintId,
            firstId,
            from.isPlanned,
            secondId,
            null,
            Converters.fromLocalDateTime(from.dateUtc),
            from.insertDate?.toLong()?.let {
                // The value goes through toLong, is read as epoch milliseconds and is rendered as
                // a local date-time in the current system zone, so the result changes with the
                // zone.
                Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()).toString()
            },
            from.day,
            from.progress ?: 0.0f,
            from.dateLocal?.toString(),
            from.countryFlag
        )
    }

}
