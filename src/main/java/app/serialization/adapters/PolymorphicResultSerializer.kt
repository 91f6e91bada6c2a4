/*
 * Lets a JsonObject field accept any JSON value without failing. Values that are not objects
 * become an empty object, and objects pass through unchanged both ways.
 */
package app.serialization.adapters

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object PolymorphicResultSerializer : KSerializer<JsonObject> {

    // Use the descriptor of the class itself
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        // The JsonElement serializer only works with the Json format's decoder.
        val result=decoder.decodeSerializableValue(JsonElement.Companion.serializer())
        // Arrays, primitives and JSON null all decode to an empty JsonObject, so that data is lost
        // without an error.
        return if(result is JsonObject) {
            result
        } else
            JsonObject(emptyMap())
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.encodeSerializableValue(JsonObject.Companion.serializer(), value)
    }
}
