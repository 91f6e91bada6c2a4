/*
 * Converts a BoundingBoxEntity to and from a JSON string using the default kotlinx.serialization
 * Json instance.
 */
package app.geo2

import app.data.entities.BoundingBoxEntity
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object BoundingBoxJson {

    fun toJson(boundingBox: BoundingBoxEntity): String =
        Json.encodeToString(boundingBox)

    /**
     * Throws on malformed JSON, and also on unknown keys, because the default Json does not ignore
     * them.
     */
    fun fromJson(boundingBoxString: String): BoundingBoxEntity =
            Json.decodeFromString<BoundingBoxEntity>(boundingBoxString)
}
