/*
 * Explore results: optional footprint coordinates, a mutable footprint list that holders can
 * change in place, and optional traveler info.
 */
package app.maps.model

import app.footprint.model2.FootprintCoordinateModel
import app.footprint.model2.FootprintModel

data class PlacesExploreModel(
    val footprintCoordinates: List<FootprintCoordinateModel>?,
    val footprints: MutableList<FootprintModel>,
    val peopleTraveling: PeopleTravelingModel?
)
