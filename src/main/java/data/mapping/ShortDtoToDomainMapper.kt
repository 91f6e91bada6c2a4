/*
 * Copies the user id and polyline flag of a stored UserSettingsEntity into a UserSettingsModel.
 */
package data.mapping

import entities.UserSettingsEntity
import user.model.UserSettingsModel

class ShortDtoToDomainMapper {
    fun mapToDomain(from: UserSettingsEntity) =
        UserSettingsModel(
            userId = from.userId,
            shouldPlotPolylines = from.shouldPlotPolylines
        )
}
