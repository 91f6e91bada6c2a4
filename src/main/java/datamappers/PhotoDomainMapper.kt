/*
 * Turns a chosen autocomplete place into a SelectedPlaceEntity for storage and stamps it with the
 * current time in the device's default time zone.
 */
package datamappers

import app.entities.SelectedPlaceEntity
import app.geo.BoundingBoxCalculator
import app.geo.PlaceTypeRadius
import app.maps.model.AutocompletePlaceModel
import app.maps.model.LatLngModel
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class PhotoDomainMapper {

    fun map(from: AutocompletePlaceModel): SelectedPlaceEntity {
        // If the place has a bounding box, that box is used. Otherwise a box is computed around
        // the place's coordinates with a radius picked from its place type, so latitude and
        // longitude must then be non-null or !! throws.
        val bounds = if (from.boundingBox != null) {
            from.toBoundingBoxModel()!!
        } else {
            val placeType = from.placeType
            val placeTypeRadius = PlaceTypeRadius(placeType)
            BoundingBoxCalculator().boundingBox(
                location = LatLngModel(from.latitude!!, from.longitude!!),
                distance = placeTypeRadius.radius
            )
        }
        // A missing display place is stored as an empty string, and the country code comes from
        // the address when there is one.
        return SelectedPlaceEntity(
            from.placeId,
            BoundsToLegacyMapper().map(bounds),
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()),
            from.displayPlace ?: "",
            from.address?.countryCode
        )
    }
}
