package app.maps.model

/**
 * Only footprints is non-null; coordinates and people traveling may be absent.
 */
data class PlacesExploreModel(
    val footprintCoordinates: List<FootprintCoordinateModel>?,
    val footprints: List<PlaceFeatureModel>,
    val peopleTraveling: PeopleTravelingModel?
)
