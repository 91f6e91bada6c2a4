/*
 * Converts LabelPoint values to and from JSON. It writes an object with lng and lat keys, and
 * reads either that object or a two-element array. Both directions need the JSON format's encoder
 * or decoder, so any other format fails with an error.
 */
package app.labelpoint

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object LabelPointSerializer : KSerializer<LabelPoint> {
    /**
     * Declares lng before lat, which matches the order serialize writes them and the array
     * positions deserialize reads.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("LabelPoint") {
        element("lng", Double.serializer().descriptor)
        element("lat", Double.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: LabelPoint) {
        val jsonEncoder = encoder as? JsonEncoder ?: error("Can only serialize to JSON")
        jsonEncoder.encodeJsonElement(buildJsonObject {
            put("lng", value.lng)
            put("lat", value.lat)
        })
    }

    // Accepts either an object with "lng"/"lat" keys or a [lng, lat] array.
    override fun deserialize(decoder: Decoder): LabelPoint {
        val jsonDecoder = decoder as? JsonDecoder ?: error("Can only deserialize from JSON")
        val jsonElement = jsonDecoder.decodeJsonElement()

        return when {
            jsonElement is JsonObject -> {
                // A missing key throws from the non-null assertion, and a non-numeric value fails
                // in the double conversion.
                val lng = jsonElement["lng"]!!.jsonPrimitive.double
                val lat = jsonElement["lat"]!!.jsonPrimitive.double
                LabelPoint(lng, lat)
            }

            jsonElement is JsonArray -> {
                // Index 0 is longitude and index 1 is latitude, so [13.4, 52.5] gives lng 13.4 and
                // lat 52.5. Extra elements are ignored, and an array shorter than two throws.
                val lng = jsonElement[0].jsonPrimitive.double
                val lat = jsonElement[1].jsonPrimitive.double
                LabelPoint(lng, lat)
            }

            else -> error("Unexpected JSON for LabelPoint: $jsonElement")
        }
    }
}
