/*
 * User place: an id, a name and a latitude and longitude in doubles.
 */
package app.maps.model

data class UserPlaceModel(
    val id: String,
    val name: String,
    val lat: Double,
    val lng: Double
)
