package app.serialization.adapters

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [LocalDateTime], written as a date-time string with a space separator.
 */
object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "LocalDateTime",
        kind = PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): LocalDateTime {
        return parse(decoder.decodeString())
    }

    /**
     * Parses a date-time string that may be in ISO 8601 (with `T`) or a custom format
     * using a space separator.
     */
    fun parse(dateTimeString: String):LocalDateTime {
        // An ISO value with 'T' has no spaces, so the first attempt parses it unchanged. If both
        // attempts fail, the second parse's exception propagates.
        return try {
            // A space separator is normalized to 'T' before parsing.
            LocalDateTime.parse(dateTimeString.replace(" ", "T"))
        } catch (e: Exception) {
            LocalDateTime.parse(dateTimeString)
        }
    }

    /**
     * The space separator written here is turned back into 'T' by parse, so serialized values
     * round-trip.
     */
    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // Written with a space instead of 'T' and without any 'Z' suffix.
val y = value.toString().replace("T", " ").replace("Z", "")
        encoder.encodeString(y)
    }
}
