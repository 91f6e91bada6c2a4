/*
 * Explore query by bounding box and country code; either may be null.
 */
package app.maps.model

data class PlacesExploreInputModel(
    val boundingBoxModel: BoundingBoxModel?,
    val countryCode: String?
)
