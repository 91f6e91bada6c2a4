/*
 * Holds a place's address: a required name, with every other part optional and null when absent.
 */
package app.maps.model

data class AddressModel(
    val name: String,
    val country: String? = null,
    val countryCode: String? = null,
    val houseNumber: String? = null,
    val road: String? = null,
    val city: String? = null,
    val postcode: String? = null,
    val state: String? = null
)
