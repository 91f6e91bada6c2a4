/*
 * Assembles a MapCoordinatesModel from a response, handing coordinates, route paths, user places
 * and the trip to their own mappers and passing the stats, country codes and plotting flag
 * straight through.
 */
package datamappers

import trip.mapping.RouteMapper
import app.address.MapCoordinatesResponse
import app.maps.model.MapCoordinatesModel

internal class TripDtoMapper {

    fun map(from: MapCoordinatesResponse): MapCoordinatesModel {
        return MapCoordinatesModel(
            from.coordinates?.map {
                PhotoEntityMapper().map(it)
            },
            from.mapRoutePaths?.map {
                SummaryDtoMapper().map(it)
            },
            from.userPlaces?.map {
                LocationDtoMapper().map(it)
            },
            from.statsCountryCodes,
            from.stats,
            from.trip?.run {
                RouteMapper().map(this)
            },
            from.shouldPlotPolylines
        )
    }
}
