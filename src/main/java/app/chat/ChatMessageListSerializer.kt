/*
 * Turns a JSON array of chat messages into CommentShortResponse objects by reading each element's
 * fields by hand. Writing is rejected.
 */
package app.chat

import app.comments.remote.CommentShortResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ChatMessageListSerializer : KSerializer<List<CommentShortResponse>> {
    /**
     * The descriptor describes a list of CommentShortResponse, so the format sees a list shape.
     */
    override val descriptor: SerialDescriptor = listSerialDescriptor(CommentShortResponse.serializer().descriptor)

    override fun deserialize(decoder: Decoder): List<CommentShortResponse> {
        // Only JSON works here, because the tree reading below needs a JsonDecoder.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw IllegalStateException("This serializer can be used only with JSON format")

        // Throws if the top-level element is not an array.
        val jsonArray = jsonDecoder.decodeJsonElement().let { element ->
            element.jsonArray
        }

        return jsonArray.map { element ->
            val jsonObject = element.jsonObject
            // Missing keys fall back to defaults: {"text":"hi"} gives name "", text "hi" and
            // isReply false. An element that is not an object, or an isReply that is not a
            // boolean, throws.
            CommentShortResponse(
                name = jsonObject["name"]?.let { it.jsonPrimitive.content } ?: "",
                text = jsonObject["text"]?.let { it.jsonPrimitive.content } ?: "",
                isReply = jsonObject["isReply"]?.let { it.jsonPrimitive.boolean } ?: false
            )
        }
    }

    override fun serialize(encoder: Encoder, value: List<CommentShortResponse>) {
        // Always throws, so this serializer can only be used for reading.
        throw UnsupportedOperationException("Serialization is not supported")
    }
}
