/*
 * Converts AssetType to and from a plain JSON-style string by matching each entry's value field,
 * so the wire form is that field and not the enum name. Both directions go through the same field.
 */
package app.serialization.adapters

import app.attachments.asset.AssetType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [AssetType], using its string representation for serialization.
 */
class AttachmentAssetTypeSerializer : KSerializer<AssetType> {
    /**
     * A custom getter builds a new descriptor on every access; the serial name and STRING kind
     * stay the same each time.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(
            serialName = "AttachmentAssetType",
            kind = PrimitiveKind.STRING
        )

    override fun deserialize(decoder: Decoder): AssetType {
        val string: String = decoder.decodeString()
        
        // Entries are checked in declaration order and the first match wins. A string that matches
        // no entry throws NoSuchElementException.
        return AssetType.entries.first { it.value == string }
    }

    override fun serialize(encoder: Encoder, value: AssetType) {
        encoder.encodeString(value.value)
    }
}
