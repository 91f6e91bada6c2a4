/*
 * Maps an autocomplete response into an AutocompletePlaceModel, converting latitude and longitude
 * to doubles and building a short comma-joined place summary and an AddressModel from the address
 * block.
 */
package datamappers

import app.address.AutocompletePlaceResponse
import app.maps.model.AddressModel
import app.maps.model.AutocompletePlaceModel

internal class PhotoDtoMapper {

    fun map(from: AutocompletePlaceResponse): AutocompletePlaceModel {
        return AutocompletePlaceModel(
            from.placeId,
            from.osmId,
            from.osmType,
            from.licence,
            from.lat?.toDouble(),
            from.lon?.toDouble(),
            from.boundingBox,
            from.placeClass,
            from.placeType,
            from.displayName,
            from.displayPlace ?: "",
            listOfNotNull(
                from.address.city,
                from.address.state,
                if (from.placeType == "country") {
                    // Results of type country leave out the country part. For example, city Paris,
                    // no state and country France gives "Paris, France", but a country result with
                    // no city or state gives an empty list, which takeIf turns into null.
                    null
                } else {
                    from.address.country
                }
            ).takeIf { it.isNotEmpty() }
                ?.joinToString(", "),
            AddressModel(
                from.address.name,
                from.address.country,
                from.address.countryCode,
                from.address.houseNumber,
                from.address.road,
                from.address.city,
                from.address.postcode,
                from.address.state,
            )
        )
    }
}
