/*
 * Encodes and decodes a list of ImageMetaData by passing each element to ImageMetaDataSerializer
 * through a standard list serializer. A list therefore carries the same need for a kotlinx Json
 * encoder and decoder.
 */
package app.imagedata

import com.zenvalio.core.datamodel.ImageMetaData
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer

object ImageMetaDataListSerializer : KSerializer<List<ImageMetaData>> {

    private val listSerializer = ListSerializer(ImageMetaDataSerializer())

    /**
     * Reusing the inner list descriptor keeps the described shape identical to what is actually
     * encoded.
     */
    override val descriptor = listSerializer.descriptor;
    override fun deserialize(decoder: Decoder): List<ImageMetaData> {
        return decoder.decodeSerializableValue(listSerializer)
    }

    override fun serialize(encoder: Encoder, value: List<ImageMetaData>) {
        encoder.encodeSerializableValue(listSerializer, value)
    }
}
