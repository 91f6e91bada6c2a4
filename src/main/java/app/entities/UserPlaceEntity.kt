/*
 * Holds a named user place with its latitude and longitude.
 */
package app.entities

data class UserPlaceEntity(
    val id: String,
    val name: String,
    val lat: Double,
    val lng: Double
) {
    companion object
}
