/*
 * Turns a PlaceResponse into a PlaceModel, keeping name and country code and converting its bounds
 * through LegacyBoundsMapper.
 */
package app.mapping

import app.address.PlaceResponse
import app.maps.model.PlaceModel
import datamappers.LegacyBoundsMapper

class ContactMapper {

    fun map(from: PlaceResponse): PlaceModel {

        // boundingBox is null when toLatLngBounds returns null.
        return from.run { PlaceModel(
            name = name,
            boundingBox = from.toLatLngBounds()?.let { LegacyBoundsMapper().map(it) },
            countryCode = countryCode
        ) }
    }
}
