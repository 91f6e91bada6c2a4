/*
 * Stores LocalDate as a single string in the ISO year-month-day form. Encoding writes toString
 * output and decoding parses it back.
 */
package app.serialization.adapters

import kotlinx.datetime.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [LocalDate], using its ISO string representation for serialization.
 */
object LocalDateSerializer : KSerializer<LocalDate> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "LocalDate",
        kind = PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): LocalDate {
        // Input that is not valid ISO date text makes parse throw. Decoding does not fall back to
        // another format.
        return LocalDate.Companion.parse(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: LocalDate) {
        encoder.encodeString(value.toString())
    }
}
