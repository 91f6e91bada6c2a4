/*
 * Encodes a list of UserShortEntity as a JSON array string with the shared JsonProvider Json and
 * decodes it back; null maps to null in both directions.
 */
package app.time

import app.storage.JsonProvider
import entities.UserShortEntity
import kotlinx.serialization.builtins.ListSerializer

/**
 * Room column form of a footprint's users: a JSON array.
 */
class DateConverter {
    private val serializer = ListSerializer(UserShortEntity.serializer())

    fun fromList(users: List<UserShortEntity>?): String? =
        users?.let { JsonProvider.getJson().encodeToString(serializer, it) }

    fun toList(value: String?): List<UserShortEntity>? =
        value?.let { JsonProvider.getJson().decodeFromString(serializer, it) }
}
