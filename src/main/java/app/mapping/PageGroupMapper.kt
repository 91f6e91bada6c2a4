/*
 * Maps a LocationResponse to a LocationModel, copying altitude and temperature and converting each
 * place through a new ContactMapper.
 */
package app.mapping

import app.footprint.model.FootprintResponse.LocationResponse
import app.footprint.model2.FootprintModel.LocationModel

internal class PageGroupMapper {

    fun map(from: LocationResponse): LocationModel {

        return from.run {

            LocationModel(
                altitude = altitude,
                temperature = temperature,
                places = places?.map { ContactMapper().map(it) }
            )
        }
    }
}
