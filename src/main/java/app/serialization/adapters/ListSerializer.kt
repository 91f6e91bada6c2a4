/*
 * Wraps the library's list serializer for CommentShortModel, so the class can be named where a
 * serializer class is needed. Descriptor, decoding and encoding all pass through to that one
 * wrapped instance.
 */
package app.serialization.adapters

import comments.model.CommentShortModel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ListSerializer : KSerializer<List<CommentShortModel>> {
    /**
     * The full package name is needed because this class hides the library's ListSerializer
     * function.
     */
    private val itemSerializer = kotlinx.serialization.builtins.ListSerializer(CommentShortModel.serializer())

    override val descriptor: SerialDescriptor = itemSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<CommentShortModel> {
        return decoder.decodeSerializableValue(itemSerializer)
    }

    override fun serialize(encoder: Encoder, value: List<CommentShortModel>) {
        encoder.encodeSerializableValue(itemSerializer, value)
    }
}
