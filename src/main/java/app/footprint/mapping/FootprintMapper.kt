/*
 * Builds a new data-model Footprint from a FootprintShortModel, copying id, name, planned and
 * nights into ixsatia, and storing dateStart as its toString text.
 */
package app.footprint.mapping

import app.footprint.model2.FootprintShortModel
import com.zenvalio.core.datamodel.Footprint

class FootprintMapper {
    fun toFootprint(from: FootprintShortModel): Footprint {
        val footprint = Footprint()
        footprint.localId = from.id
        footprint.dateLocal = from.dateStart.toString()
        footprint.name = from.name
        footprint.ixsatia = from.nights
        footprint.planned = from.planned
        return footprint
    }
}
