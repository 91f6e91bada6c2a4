package app.ids

import app.storage.JsonProvider
import comment.entities.CommentShortEntity
import kotlinx.serialization.builtins.ListSerializer

/**
 * Room column form of a footprint's latest comments: a JSON array.
 */
class IdConverter {
    private val serializer = ListSerializer(CommentShortEntity.serializer())

    fun fromList(comments: List<CommentShortEntity>?): String? =
        comments?.let { JsonProvider.getJson().encodeToString(serializer, it) }

    fun toList(value: String?): List<CommentShortEntity>? =
        value?.let { JsonProvider.getJson().decodeFromString(serializer, it) }
}
