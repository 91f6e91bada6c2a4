/*
 * Converts AttachmentPreviewSharedArgs to and from a JSON object with the keys footprint,
 * selectedImageIndex and trip. Footprint and trip are encoded and decoded with the Gson passed to
 * the constructor, not with the context. Deserializing also normalizes the footprint's images, and
 * reads a trip that is missing or JSON null back as null.
 */
package attachmentpreview

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class AttachmentPreviewSharedArgsSerializer(private val gson: Gson):
    JsonSerializer<AttachmentPreviewSharedArgs>,
    JsonDeserializer<AttachmentPreviewSharedArgs> {

    override fun serialize(
        src: AttachmentPreviewSharedArgs,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.add("footprint", gson.toJsonTree(src.footprint))
        jsonObject.addProperty("selectedImageIndex", src.selectedImageIndex)
        // A null trip passes null to add, which Gson stores as JsonNull, so the trip key is still
        // written.
        jsonObject.add("trip", src.trip?.let { gson.toJsonTree(it) })
        return jsonObject
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AttachmentPreviewSharedArgs {
        val jsonObject = json.asJsonObject

        val footprint = gson.fromJson(
            jsonObject.get("footprint"),
            Footprint::class.java)
        // Runs on every decoded footprint before it goes into the args.
        footprint.normalizeImages(gson)
        // If the key is missing, get returns null and this line throws.
        val selectedImageIndex = jsonObject.get("selectedImageIndex").asInt
        // A missing key and a JSON null both give a null trip, which matches how serialize writes
        // a null trip.
        val trip = jsonObject.get("trip")
            ?.takeUnless { it.isJsonNull }
            ?.run {
                gson.fromJson(
                    this,
                    Map::class.java)
            }
        return AttachmentPreviewSharedArgs(
            footprint,
            selectedImageIndex, trip
        )
    }

}
