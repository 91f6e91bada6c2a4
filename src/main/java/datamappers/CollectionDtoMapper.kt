/*
 * Builds a PlacesExploreModel from an explore response by handing each part to another mapper:
 * coordinates to PhotoEntityMapper, footprints to ProductMapper and people traveling to
 * AuthorDtoMapper.
 */
package datamappers

import app.address.PlacesExploreResponse
import app.mapping.ProductMapper
import app.maps.model.PlacesExploreModel

internal class CollectionDtoMapper {

    fun map(from: PlacesExploreResponse): PlacesExploreModel {
        return PlacesExploreModel(
            from.footprintCoordinates?.map {
                PhotoEntityMapper().map(it)
            },
            from.footprints.map {
                ProductMapper().map(it)
            }.toMutableList(),
            from.peopleTraveling?.run {
                AuthorDtoMapper().map(this)
            }
        )
    }
}
