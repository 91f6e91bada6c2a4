package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One suggestion of the place autocomplete service. Coordinates and the bounding box arrive as
 * text; the bounding box holds [southLat, northLat, westLng, eastLng].
 */
@Serializable
@SerialName("com.zenvalio.shared.features.maps.data.remote.models.AutocompletePlaceResponse")
data class AutocompletePlaceResponse(
    @SerialName("place_id") val placeId: String,
    @SerialName("osm_id") val osmId: String? = null,
    @SerialName("osm_type") val osmType: String? = null,
    val licence: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    @SerialName("boundingbox") val boundingBox: List<String>? = null,
    @SerialName("class") val placeClass: String? = null,
    @SerialName("type") val placeType: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("display_place") val displayPlace: String? = null,
    val address: Address,
)
