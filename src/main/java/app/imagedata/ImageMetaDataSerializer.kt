/*
 * Converts one ImageMetaData to and from a JSON object whose keys match the class descriptor. Both
 * directions cast to the Json encoder or decoder, so any other format fails with a
 * ClassCastException. Reading pulls each key from the parsed object through typed lookup helpers
 * and fills defaults for several fields. Writing puts every field, nulls included, into a map that
 * becomes one JsonObject. Several keys differ from the property names (footprint, admin, _private,
 * comments_total, playback_position), so renaming a key on one side needs the same change on the
 * other.
 */
package app.imagedata

import android.net.Uri
import com.zenvalio.core.datamodel.ImageMetaData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Serializes ImageMetaData as a flat JSON object. The gpx fields are written but not read back.
 */
class ImageMetaDataSerializer : KSerializer<ImageMetaData> {

    /**
     * The descriptor only describes the shape; neither deserialize nor serialize walks it, because
     * both work on JsonElement directly.
     */
    override val descriptor = buildClassSerialDescriptor("ImageMetaData") {
        element("filename", String.serializer().descriptor)
        element("footprint", String.serializer().nullable.descriptor)
        element("caption", String.serializer().nullable.descriptor)
        element("lat", Double.serializer().nullable.descriptor)
        element("lng", Double.serializer().nullable.descriptor)
        element("timestamp", Long.serializer().nullable.descriptor)
        element("preparing", Boolean.serializer().nullable.descriptor)
        element("admin", Boolean.serializer().nullable.descriptor)
        element("_private", Boolean.serializer().nullable.descriptor)
        element("commentsDisabled", Boolean.serializer().nullable.descriptor)
        element("ratio", Double.serializer().nullable.descriptor)
        element("comments_total", Int.serializer().nullable.descriptor)
        element("playback_position", Long.serializer().nullable.descriptor)
        element("uploadedChunks", Int.serializer().nullable.descriptor)
        element("firstChunkTimestamp", Long.serializer().nullable.descriptor)
        element("uploadedTimestamp", Long.serializer().nullable.descriptor)
        element("online", Boolean.serializer().nullable.descriptor)
        element("type", String.serializer().nullable.descriptor)
        element("uri", String.serializer().nullable.descriptor)
        element("filePathPrepared", String.serializer().nullable.descriptor)
        element("gpxDistance", Double.serializer().nullable.descriptor)
        element("gpxDuration", Long.serializer().nullable.descriptor)
        element("gpxElevationGain", Double.serializer().nullable.descriptor)
        element("gpxMaxAltitude", Double.serializer().nullable.descriptor)
        // The three size keys hold only the url of each size, flattened out of the nested sizes
        // object.
        element("size_ms", String.serializer().nullable.descriptor)
        element("size_l", String.serializer().nullable.descriptor)
        element("size_xl", String.serializer().nullable.descriptor)
    }

    override fun deserialize(decoder: Decoder): ImageMetaData {
        // The whole object is read at once as a JsonObject, so input that is not a JSON object
        // throws here.
        val json = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        // Each helper returns null for a missing key, a JSON null or content that does not parse
        // as its type; for example the string "12" still gives 12 from l(). An object or array
        // under a key throws instead.
        fun s(key: String) = json[key]?.jsonPrimitive?.contentOrNull
        fun d(key: String) = json[key]?.jsonPrimitive?.doubleOrNull
        fun l(key: String) = json[key]?.jsonPrimitive?.longOrNull
        fun i(key: String) = json[key]?.jsonPrimitive?.intOrNull
        fun b(key: String) = json[key]?.jsonPrimitive?.booleanOrNull

        return ImageMetaData().apply {
            filename = s("filename")
            footprintId = s("footprint")
            caption = s("caption")
            lat = d("lat")
            lng = d("lng")
            timestamp = l("timestamp")
            preparing = b("preparing")
            isAdmin = b("admin")
            isPrivate = b("_private")
            commentsDisabled = b("commentsDisabled")
            // Missing or unparsable values fall back to these defaults: ratio -1.0, the counts 0,
            // the two chunk timestamps -1 and online true.
            ratio = d("ratio") ?: -1.0
            commentsTotal = i("comments_total") ?: 0
            // playback_position is read as a Long and narrowed with toInt, which keeps only the
            // low 32 bits of larger values.
            index = (l("playback_position") ?: 0L).toInt()
            uploadedChunks = i("uploadedChunks") ?: 0
            firstChunkTimestamp = l("firstChunkTimestamp") ?: -1L
            uploadedTimestamp = l("uploadedTimestamp") ?: -1L
            online = b("online") ?: true
            type = s("type")
            uri = s("uri")?.let { Uri.parse(it) }
            filePathPrepared = s("filePathPrepared")
            // An ImageSizes with three entries is built every time, even when all three keys are
            // absent. After reading, sizes is therefore never null, though each entry may receive
            // a null url.
            sizes = ImageMetaData.ImageSizes(
                ImageMetaData.ImageSizes.ImageSize(s("size_ms")),
                ImageMetaData.ImageSizes.ImageSize(s("size_l")),
                ImageMetaData.ImageSizes.ImageSize(s("size_xl")),
            )
        }
    }

    override fun serialize(encoder: Encoder, value: ImageMetaData) {
        // buildMap keeps insertion order, so keys are written in the order of the calls below.
        val content = buildMap {
            // null values are written as JSON null
            fun str(key: String, v: String?) { put(key, JsonPrimitive(v)) }
            fun num(key: String, v: Number?) { put(key, JsonPrimitive(v)) }
            fun bool(key: String, v: Boolean?) { put(key, JsonPrimitive(v)) }

            str("filename", value.filename)
            str("footprint", value.footprintId)
            str("caption", value.caption)
            num("lat", value.lat)
            num("lng", value.lng)
            num("timestamp", value.timestamp)
            bool("preparing", value.preparing)
            bool("admin", value.isAdmin)
            bool("_private", value.isPrivate)
            bool("commentsDisabled", value.commentsDisabled)
            num("ratio", value.ratio)
            num("comments_total", value.commentsTotal)
            // index is written under playback_position, the key that deserialize reads it back
            // from.
            num("playback_position", value.index)
            num("uploadedChunks", value.uploadedChunks)
            num("firstChunkTimestamp", value.firstChunkTimestamp)
            num("uploadedTimestamp", value.uploadedTimestamp)
            bool("online", value.online)
            str("type", value.type)
            // The uri is stored as its string form and parsed back with Uri.parse on read.
            str("uri", value.uri?.toString())
            str("filePathPrepared", value.filePathPrepared)
            // The gpx values go through str, so they are written as JSON strings.
            str("gpxDistance", value.gpxDistance)
            str("gpxDuration", value.gpxDuration)
            str("gpxElevationGain", value.gpxElevationGain)
            str("gpxMaxAltitude", value.gpxMaxAltitude)
            // Only each size's url is kept, and a null sizes or a null size writes null. On
            // reading, that null comes back as an ImageSize holding null, not as a missing size.
            str("size_ms", value.sizes?.small?.url)
            str("size_l", value.sizes?.large?.url)
            str("size_xl", value.sizes?.extraLarge?.url)
        }
        (encoder as JsonEncoder).encodeJsonElement(JsonObject(content))
    }

    companion object

}
