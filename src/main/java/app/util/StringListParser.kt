package app.util

import app.storage.JsonProvider
import kotlinx.serialization.builtins.ListSerializer
import user.model.UserModel

/**
 * A trip's users as the JSON array text the legacy trip model keeps, and back.
 */
object StringListParser {
    private val serializer = ListSerializer(UserModel.serializer())

    fun parse(json: String?): List<UserModel>? =
        json?.let { JsonProvider.getJson().decodeFromString(serializer, it) }

    fun parse(users: List<UserModel>): String =
        JsonProvider.getJson().encodeToString(serializer, users)
}
