/*
 * Copies a stored footprint coordinate entity into a FootprintCoordinateModel field by field,
 * without changing any value.
 */
package app.mapping

import app.footprint.model2.FootprintCoordinateModel
import footprint.entity.FootprintCoordinateEntity

internal class CacheItemMapper {

    fun map(from: FootprintCoordinateEntity): FootprintCoordinateModel {

        // The entity's updatedOn becomes the model's insertDate, and every other field keeps its
        // name, so CacheItemToDomainMapper maps the result back.
        return FootprintCoordinateModel(
            footprintId = from.footprintId,
            name = from.name,
            lat = from.lat,
            icon = from.icon,
            lng = from.lng,
            isPlanned = from.isPlanned,
            dateUtc = from.dateUtc,
            insertDate = from.updatedOn,
            day = from.day,
            progress = from.progress,
            dateLocal = from.dateLocal,
            countryFlag = from.countryFlag
        )
    }
}
