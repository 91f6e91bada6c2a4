/*
 * Links a URL to a list of image strings shown for travelers.
 */
package app.maps.model

data class PeopleTravelingModel(
    val url: String,
    val images: List<String>
)
