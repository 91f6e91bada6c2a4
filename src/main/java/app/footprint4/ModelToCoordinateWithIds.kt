package app.footprint4

import com.zenvalio.core.datamodel.FootprintCoordinate
import app.geo2.Converters
import app.footprint.model2.FootprintCoordinateModel
import we.m_2
import we.v_2
import we.w_2

/**
 * Like ModelToCoordinate, but two of the null slots take the ids given here.
 */
class ModelToCoordinateWithIds(
    private val firstId: String?,
    private val secondId: String?
) {

    fun convert(from: FootprintCoordinateModel): FootprintCoordinate {
        return FootprintCoordinate(
            from.lat.toFloat(),
            from.lng.toFloat(),
            from.icon,
            from.name,
            from.footprintId,
            firstId,
            from.isPlanned,
            secondId,
            null,
            Converters.fromLocalDateTime(from.dateUtc),
            from.insertDate?.toLong()?.let {
                w_2.b(m_2.a(it), v_2.b()).toString()
            },
            from.day,
            from.progress ?: 0.0f,
            from.dateLocal?.toString(),
            from.countryFlag
        )
    }

}
