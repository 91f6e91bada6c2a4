/*
 * Copies identity, owner, map, name, date and progress fields from a FootprintCoordinate into a
 * new Footprint, writing the coordinates as text; every other Footprint field keeps its default.
 */
package app.footprint4

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate

class CoordinateToFootprint {

    fun convert(from: FootprintCoordinate): Footprint {
        val to = Footprint()

        to.id = from.footprintId
        to.userId = from.userId
        to.mapId = from.mapId
        to.name = from.name
        to.dateUtc = from.dateUtc
        to.day = from.day
        to.planned = from.planned
        to.progress = from.progress
        to.lat = from.lat.toString()
        to.lng = from.lng.toString()

        return to
    }

}
