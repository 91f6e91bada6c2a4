package app.address

import app.footprint.model.FootprintCoordinateResponse
import app.trip.remote.TripResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Reply of "coordinates": the footprint points of a trip or user, the route paths, the user's
 * places, the trip's stats and the trip itself. Every key may be missing.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.maps.data.remote.models.MapCoordinatesResponse")
data class MapCoordinatesResponse(
    val coordinates: List<FootprintCoordinateResponse>? = null,
    @SerialName("paths") val mapRoutePaths: List<MapRoutePathResponse>? = null,
    @SerialName("user_places") val userPlaces: List<UserPlaceResponse>? = null,
    @SerialName("stats_country_codes") val statsCountryCodes: List<String>? = null,
    val stats: JsonObject? = null,
    @SerialName("map") val trip: TripResponse? = null,
    @SerialName("plot_polylines") val shouldPlotPolylines: Boolean? = null,
)
