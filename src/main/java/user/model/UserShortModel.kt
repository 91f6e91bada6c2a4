package user.model

import app.attachments.asset.AttachmentUrlsModel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

/**
 * A user as a footprint lists it: id, name, picture, and whether they own the footprint. Its JSON
 * is the server's footprint "users" entry, so a footprint's stored users JSON reads back either way.
 */
@Serializable
data class UserShortModel(
    val id: String,
    val name: String? = null,
    val picture: AttachmentUrlsModel? = null,
    @Serializable(with = OwnerFlagSerializer::class)
    val owner: Boolean? = null,
)

/** The server writes owner as 1/0; this model writes true/false; either reads back. */
private object OwnerFlagSerializer : KSerializer<Boolean> {
    override val descriptor = PrimitiveSerialDescriptor("user.model.OwnerFlag", PrimitiveKind.BOOLEAN)
    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeBoolean(value)
    override fun deserialize(decoder: Decoder): Boolean {
        val primitive = (decoder as? JsonDecoder)?.decodeJsonElement() as? JsonPrimitive
            ?: return decoder.decodeBoolean()
        return primitive.booleanOrNull ?: (primitive.intOrNull == 1)
    }
}
