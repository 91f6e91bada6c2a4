package app.mapping

import app.address.PlaceResponse
import app.maps.model.PlaceModel
import datamappers.LegacyBoundsMapper

class ContactMapper {

    fun map(from: PlaceResponse): PlaceModel {

        // bounds is null when toLatLngBounds returns null. countryCode fills service.
        return from.run { PlaceModel(
            label = name,
            bounds = from.toLatLngBounds()?.let { LegacyBoundsMapper().map(it) },
            service = countryCode
        ) }
    }
}
