/*
 * Builds a minimal Footprint from a FootprintCoordinateModel. userId and mapId come from the
 * constructor ids, not the model, and the date and coordinates are written as text; every other
 * field keeps its default.
 */
package app.footprint4

import com.zenvalio.core.datamodel.Footprint
import app.footprint.model2.FootprintCoordinateModel

class ModelToFootprint(
    private val firstId: String?,
    private val secondId: String?
) {

    fun convert(from: FootprintCoordinateModel): Footprint {
        val to = Footprint()

        to.id = from.footprintId
        to.userId = firstId
        to.mapId = secondId
        to.name = from.name
        to.dateUtc = from.dateUtc?.toString()
        to.day = from.day
        to.planned = from.isPlanned
        to.progress = from.progress
        to.lat = from.lat.toString()
        to.lng = from.lng.toString()

        return to
    }

}
