package app.serialization.adapters

import app.url.Url
import app.url.parseUrl
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UrlSerializer: KSerializer<Url> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "Url",
        kind = PrimitiveKind.STRING
    )

    /**
     * Round-trips only if parseUrl accepts the string that toString writes for the same Url.
     */
    override fun deserialize(decoder: Decoder): Url {
        return parseUrl(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: Url) {
        encoder.encodeString(value.toString())
    }
}
