package app.address

import app.footprint.model.FootprintCoordinateResponse
import app.footprint.model.FootprintResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys are snake case (`footprint_coordinates`, `people_traveling`); only `footprints` is required.
 */
@Serializable
@SerialName("com.example.shared.features.maps.data.remote.models.PlacesExploreResponse")
data class PlacesExploreResponse(
    @SerialName("footprint_coordinates")
    val footprintCoordinates: List<FootprintCoordinateResponse>? = null,
    val footprints: List<FootprintResponse>,
    @SerialName("people_traveling")
    val peopleTraveling: PeopleTravelingResponse? = null
)
