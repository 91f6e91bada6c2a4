package app.geo2

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * A list of strings stored as a JSON string.
 */
class JsonListCodec {

    /**
     * Both encode and decode map a null argument to null.
     */
    private val json = Json { configureJson(this) }

    // region [ Private functions ]

    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }

    // endregion

    // region [ Public functions ]

    fun encode(list: kotlin.collections.List<*>?): String? =
            if (list != null) json.encodeToString(ListSerializer(String.serializer()), list as List<String>) else null

    /**
     * A stored JSON null also decodes to null. Elements that are not strings throw.
     */
    fun decode(s: String?): List<String>? =
            if (s != null) json.decodeFromString(ListSerializer(String.serializer()).nullable, s) else null

    // endregion
}
