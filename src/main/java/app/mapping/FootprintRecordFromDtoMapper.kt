/*
 * Maps a FootprintShortResponse into a FootprintShortModel, with dateStart taken from dateLocal
 * and nights from ixsatia.
 */
package app.mapping

import app.footprint.model.FootprintShortResponse
import app.footprint.model2.FootprintShortModel

internal class FootprintRecordFromDtoMapper {

    fun map(from: FootprintShortResponse): FootprintShortModel {

        return FootprintShortModel(
           id = from.id,
            dateStart = from.dateLocal,
            name = from.name,
            nights = from.ixsatia,
            planned = from.planned
        )
    }
}
