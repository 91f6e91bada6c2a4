/*
 * Turns a FootprintCoordinate into a FootprintCoordinateModel, passing fields positionally to the
 * model constructor. Latitude and longitude become Double and the text dates are parsed through
 * Converters. Null dates stay null and never reach the parser.
 */
package app.footprint4

import com.zenvalio.core.datamodel.FootprintCoordinate
import app.geo2.Converters
import app.footprint.model2.FootprintCoordinateModel

class CoordinateToModel {

    fun convert(from: FootprintCoordinate): FootprintCoordinateModel {
        val footprintId = from.footprintId
        val lat = from.lat.toDouble()
        val lng = from.lng.toDouble()
        val name = from.name
        val icon = from.icon
        val planned = from.planned
        val dateUtc = from.dateUtc?.let {
            Converters.toLocalDateTime(it)
        }
        val insertDate = from.insertDate?.let {
            // Text that is not a plain Long, such as "12.5" or "", becomes null instead of
            // throwing.
            it.toLongOrNull()
        }
        val day = from.day
        val progress = from.progress
        val dateLocal = from.dateLocal?.let {
            Converters.toLocalDateTime(it)
        }
        val countryFlag = from.countryFlag
        // Arguments are positional, so their order must match the FootprintCoordinateModel
        // constructor exactly.
        return FootprintCoordinateModel(
            footprintId,
            lat,
            lng,
            name,
            icon,
            planned,
            dateUtc,
            insertDate,
            day,
            progress,
            dateLocal,
            countryFlag
        )
    }

}
