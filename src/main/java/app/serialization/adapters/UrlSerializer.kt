/*
 * Stores a ktor Url as its string form. Encoding writes toString and decoding builds a new Url
 * from that text.
 */
package app.serialization.adapters

import io.ktor.http.Url
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UrlSerializer: KSerializer<Url> {
    /**
     * A primitive STRING descriptor makes formats treat a Url as a single string value, not as a
     * structured object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "Url",
        kind = PrimitiveKind.STRING
    )

    /**
     * Round-trips only if Url accepts the string that toString writes for the same Url.
     */
    override fun deserialize(decoder: Decoder): Url {
        return Url(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: Url) {
        encoder.encodeString(value.toString())
    }
}
