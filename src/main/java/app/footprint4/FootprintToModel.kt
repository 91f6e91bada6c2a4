package app.footprint4

import com.zenvalio.core.datamodel.Footprint
import app.geo2.Converters
import app.footprint.model2.FootprintCoordinateModel

class FootprintToModel {

    fun convert(from: Footprint): FootprintCoordinateModel {
        val footprintId = from.id
        val lat = from.lat.toDouble()
        val lng = from.lng.toDouble()
        val name = from.name
        val icon = from.weatherIcon
        val planned = from.planned
        val dateUtc = from.dateUtc?.let {
            Converters.toLocalDateTime(it)
        }
        val day = from.day
        val progress = from.progress
        val dateLocal = from.dateLocal?.let {
            Converters.toLocalDateTime(it)
        }

        // The two nulls fill the insertDate and countryFlag slots, following the same positional
        // order as CoordinateToModel.
        return FootprintCoordinateModel(
            footprintId,
            lat,
            lng,
            name,
            icon,
            planned,
            dateUtc,
            null,
            day,
            progress,
            dateLocal,
            null
        )
    }

}
