/*
 * Builds a FootprintShortModel from a stored FootprintEntity, the same shape
 * FootprintRecordFromDtoMapper builds from a response.
 */
package app.mapping

import app.footprint.model2.FootprintShortModel
import footprint.entity.FootprintEntity

internal class FootprintRecordMapper {

    fun map(from: FootprintEntity): FootprintShortModel {

        // Precondition: the entity's dateLocal must be non-null, because the !! throws otherwise.
        return FootprintShortModel(
            id = from.footprintId,
            dateStart = from.dateLocal!!,
            name = from.name,
            nights = from.ixsatia,
            planned = from.isPlanned
        )
    }
}
