/*
 * Creates a route path entity through MapRoutePathEntity.create from polyline, transport and
 * planned; the model's id is not passed on.
 */
package datamappers

import app.entities.MapRoutePathEntity
import app.maps.model.MapRoutePathModel

class SummaryToDomainMapper {

    fun map(from: MapRoutePathModel): MapRoutePathEntity {
        return MapRoutePathEntity.create(from.polyline, from.transport, from.planned)
    }
}
