/*
 * Builds a FootprintCoordinate from a FootprintCoordinateModel through positional constructor
 * arguments, narrowing coordinates to Float. The sixth, eighth and ninth arguments are null;
 * ModelToCoordinateWithIds fills the sixth and eighth with its ids.
 */
package app.footprint4

import com.zenvalio.core.datamodel.FootprintCoordinate
import app.geo2.Converters
import app.footprint.model2.FootprintCoordinateModel
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ModelToCoordinate {

    fun convert(from: FootprintCoordinateModel): FootprintCoordinate {
        // A missing progress is stored as 0.0f, and a null dateLocal stays null.
        return FootprintCoordinate(
            from.lat.toFloat(),
            from.lng.toFloat(),
            from.icon,
            from.name,
            from.footprintId,
            null,
            from.isPlanned,
            null,
            null,
            Converters.fromLocalDateTime(from.dateUtc),
            from.insertDate?.let {
                // insertDate is epoch milliseconds rendered in the current system time zone, so 0
                // gives "1970-01-01T00:00" in UTC; the text depends on the zone at call time.
                Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()).toString()
            },
            from.day,
            from.progress ?: 0.0f,
            from.dateLocal?.toString(),
            from.countryFlag

        )
    }

}
