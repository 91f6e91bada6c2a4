/*
 * Builds a route path model through createWithHashedId from the response's polyline, transport and
 * planned flag, passing no id.
 */
package datamappers

import app.address.MapRoutePathResponse
import app.maps.model.MapRoutePathModel

internal class SummaryDtoMapper {

    fun map(from: MapRoutePathResponse): MapRoutePathModel {
        return MapRoutePathModel.createWithHashedId(from.polyline, from.transport, from.planned)
    }
}
