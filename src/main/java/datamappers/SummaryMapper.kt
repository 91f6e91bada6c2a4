/*
 * Copies a stored route path entity, including its id, into a MapRoutePathModel.
 */
package datamappers

import app.entities.MapRoutePathEntity
import app.maps.model.MapRoutePathModel

class SummaryMapper {

    fun map(from: MapRoutePathEntity): MapRoutePathModel {
        return MapRoutePathModel(from.id, from.polyline, from.transport, from.planned)
    }
}
