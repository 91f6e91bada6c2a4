/*
 * Converts a FootprintCoordinateModel back into a FootprintCoordinateEntity, reversing
 * CacheItemMapper.
 */
package app.mapping

import app.footprint.model2.FootprintCoordinateModel
import footprint.entity.FootprintCoordinateEntity
import kotlinx.datetime.Clock

class CacheItemToDomainMapper {

    fun map(from: FootprintCoordinateModel): FootprintCoordinateEntity {

        // insertDate becomes updatedOn. When it is null, the current time in epoch milliseconds is
        // used instead, so mapping the same model twice can give two different updatedOn values.
        return FootprintCoordinateEntity(

            footprintId = from.footprintId,
            name = from.name,
            lat = from.lat,
            icon = from.icon,
            lng = from.lng,
            isPlanned = from.isPlanned,
            updatedOn = from.insertDate ?: Clock.System.now().toEpochMilliseconds(),
            dateUtc = from.dateUtc,
            day = from.day,
            progress = from.progress,
            dateLocal = from.dateLocal,
            countryFlag = from.countryFlag
        )
    }
}
