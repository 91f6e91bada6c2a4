/*
 * Serializable URL and image-string list; neither field has a default, so decoding needs both.
 */
package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.shared.features.maps.data.remote.models.PeopleTravelingResponse")
data class PeopleTravelingResponse(
    val url: String,
    val images: List<String>
)
