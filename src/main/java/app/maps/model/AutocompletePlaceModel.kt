/*
 * Describes one autocomplete place result, with optional location, labels, address and
 * offline-save state. Its bounding box is kept as four strings: toBoundingBoxModel parses them
 * into corners, and toQueryParams builds them back from a BoundingBoxModel in the same order.
 */
package app.maps.model

import kotlinx.datetime.LocalDateTime

data class AutocompletePlaceModel(
    val placeId: String,
    val osmId: String? = null,
    val osmType: String? = null,
    val licence: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val boundingBox: List<String>? = null,
    val placeClass: String? = null,
    val placeType: String? = null,
    val displayName: String? = null,
    val displayPlace: String? = null,
    val displayAddress: String? = null,
    val address: AddressModel? = null,
    val saveDate: LocalDateTime? = null,
    val isOfflineSaved: Boolean = false
) {
    /**
     * Null when there is no address or the address has no country code.
     */
    val addressCountryCode get() = address?.countryCode

    // boundingBox holds [southLat, northLat, westLng, eastLng]
    fun toBoundingBoxModel() =
        if (boundingBox != null && boundingBox.size == 4) {
            BoundingBoxModel(
                northEast = LatLngModel(boundingBox[1].toDouble(), boundingBox[3].toDouble()),
                southWest = LatLngModel(boundingBox[0].toDouble(), boundingBox[2].toDouble())
            )
        } else null


    companion object {
        /**
         * Emits south lat, north lat, west lng, east lng, which is the order toBoundingBoxModel
         * reads.
         */
        fun toQueryParams(
            boundingBox: BoundingBoxModel
        ): List<String> = listOf(
            boundingBox.southWest.lat.toString(),
            boundingBox.northEast.lat.toString(),
            boundingBox.southWest.lng.toString(),
            boundingBox.northEast.lng.toString()
        )
    }
}
