package app.geo2

import app.storage.JsonProvider
import footprint.entity.FootprintEntity

/**
 * Room column form of a footprint's location (places, temperature, altitude): JSON text.
 */
class ListConverter {
    fun fromLocation(location: FootprintEntity.LocationEntity?): String? =
        location?.let { JsonProvider.getJson().encodeToString(FootprintEntity.LocationEntity.serializer(), it) }

    fun toLocation(value: String?): FootprintEntity.LocationEntity? =
        value?.let { JsonProvider.getJson().decodeFromString(FootprintEntity.LocationEntity.serializer(), it) }
}
