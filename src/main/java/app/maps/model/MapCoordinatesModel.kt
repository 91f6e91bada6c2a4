/*
 * Bundles everything a map may draw: footprint coordinates, route paths, user places, stats
 * country codes, raw JSON stats and a trip. Every part can be null, so a map can carry only some
 * layers.
 */
package app.maps.model

import app.footprint.model2.FootprintCoordinateModel
import kotlinx.serialization.json.JsonObject
import trip.domain.model.TripModel

data class MapCoordinatesModel(
    val footprintCoordinates: List<FootprintCoordinateModel>?,
    val mapRoutePaths: List<MapRoutePathModel>?,
    val userPlaces: List<UserPlaceModel>?,
    val statsCountryCodes: List<String>?,
    val stats: JsonObject?,
    val trip: TripModel?,
    val shouldPlotPolylines: Boolean? = null
) {
    companion object {
        /**
         * Fills only the footprint layer and sets every other field to null. shouldPlotPolylines
         * keeps its default of null.
         */
        fun ofFootprintCoordinates(footprintCoordinates: List<FootprintCoordinateModel>) =
            MapCoordinatesModel(
                footprintCoordinates = footprintCoordinates,
                mapRoutePaths = null,
                userPlaces = null,
                statsCountryCodes = null,
                stats = null,
                trip = null
            )
    }
}
