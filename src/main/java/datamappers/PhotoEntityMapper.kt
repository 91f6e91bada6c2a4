/*
 * Converts a footprint coordinate response into a FootprintCoordinateModel, turning the UTC and
 * local dates into local date-times through Converters and the insert date into epoch seconds.
 */
package datamappers

import app.footprint.model.FootprintCoordinateResponse
import app.footprint.model2.FootprintCoordinateModel
import app.geo2.Converters
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

class PhotoEntityMapper {

    fun map(from: FootprintCoordinateResponse): FootprintCoordinateModel {
        val footprintCoordinateId = from.id
        val latitude = from.lat
        val longitude = from.lng
        val name = from.name
        val icon = from.icon
        val planned = from.planned
        // A null UTC date stays null instead of getting a default.
        val dateUtc = from.dateUtc?.run {
            Converters.toLocalDateTime(this)
        }
        // The insert date is read as a UTC date-time. When it is absent, the current instant is
        // used, so every model gets an insert time.
        val insertDate = from.insertDate?.run {
            toInstant(TimeZone.UTC).epochSeconds
        } ?: Clock.System.now().epochSeconds
        return FootprintCoordinateModel(
            footprintCoordinateId,
            latitude,
            longitude,
            name,
            icon,
            planned,
            dateUtc,
            insertDate,
            from.day,
            from.progress,
            from.dateLocal?.run {
                Converters.toLocalDateTime(this)
            },
            from.countryFlag,
        )
    }
}
