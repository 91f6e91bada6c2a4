/*
 * Rebuilds an AutocompletePlaceModel from a stored SelectedPlaceEntity, keeping only the id,
 * bounds, place name, country code and saved date and passing null for every other field.
 */
package datamappers

import app.entities.SelectedPlaceEntity
import app.maps.model.AddressModel
import app.maps.model.AutocompletePlaceModel

internal class DomainPhotoMapper {

    fun map(from: SelectedPlaceEntity): AutocompletePlaceModel {
        return AutocompletePlaceModel(
            from.id,
            null,
            null,
            null,
            null,
            null,
            AutocompletePlaceModel.toQueryParams(
                BoundsMapper().map(from.boundingBox)
            ),
            null,
            null,
            null,
            from.placeName,
            null,
            from.countryCode?.run {
                AddressModel(
                    from.placeName,
                    null,
                    from.countryCode,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            },
            from.savedDate,
            true
        )
    }
}
