package app.footprint4

import com.zenvalio.core.datamodel.FootprintCoordinate
import app.footprint.model2.FootprintCoordinateModel

class ModelToCoordinate {

    fun convert(from: FootprintCoordinateModel): FootprintCoordinate {
        // Positional arguments: lat and lng narrow to Float, three slots are passed null, and a
        // missing progress becomes 0.
        return FootprintCoordinate(
            from.lat.toFloat(),
            from.lng.toFloat(),
            from.icon,
            from.name,
            from.footprintId,
            null,
            from.isPlanned,
            null,
            null,
            from.dateUtc.toString(),
            from.insertDate.toString(),
            from.day,
            from.progress ?: 0.0f,
            from.dateLocal?.toString(),
            from.countryFlag

        )
    }

}
