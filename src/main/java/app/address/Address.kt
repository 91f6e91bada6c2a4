/*
 * Serializable address record in which only name is required; every other field defaults to null
 * when its key is absent.
 */
package app.address

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name identifies this class in polymorphic encoding, and the snake_case names map JSON
 * keys onto the camel-case properties.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.maps.data.remote.models.Address")
data class Address(
    val name: String,
    val country: String? = null,
    @SerialName("country_code")
    val countryCode: String? = null,
    @SerialName("house_number")
    val houseNumber: String? = null,
    val road: String? = null,
    val city: String? = null,
    val postcode: String? = null,
    val state: String? = null
)
