/*
 * Converts CommentsSharedArgs to and from Gson JSON, with the Footprint nested as a JSON object.
 * Serialization writes all four fields, storing nulls as JSON null, and deserialization reads them
 * back, so a round trip keeps null footprint and filename as null.
 */
package com.zenvalio.features.comments

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.comments.CommentsArgsFactory.CommentsSharedArgs
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class CommentsSharedArgsAdapter(
    private val gson: Gson
) : JsonSerializer<CommentsSharedArgs>, JsonDeserializer<CommentsSharedArgs> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CommentsSharedArgs {
        val obj = json.asJsonObject

        // openKeyboard and imageIndex are required; if either key is absent the accessor is called
        // on null and deserialization throws.
        val openKeyboard = obj["openKeyboard"].asBoolean
        val imageIndex = obj["imageIndex"].asInt
        // A missing key and an explicit JSON null both give a null filename.
        val imageFilename = obj["imageFilename"]?.let { jsonElement ->
            if (jsonElement.isJsonNull) null else jsonElement.asString
        }

        // The footprint is decoded with the injected gson rather than the context, and
        // normalizeImages runs on every decoded footprint before it is stored.
        val footprint = obj["footprint"]
            ?.takeIf { !it.isJsonNull }
            ?.let { json -> gson.fromJson(json, Footprint::class.java) }
            ?.apply { normalizeImages(gson) }

        return CommentsSharedArgs(
            openKeyboard = openKeyboard,
            imageIndex = imageIndex,
            footprint = footprint,
            imageFilename = imageFilename
        )
    }

    override fun serialize(
        src: CommentsSharedArgs,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = JsonObject().apply {
        addProperty("openKeyboard", src.openKeyboard)
        addProperty("imageIndex", src.imageIndex)

        // Gson's add turns a null element into JSON null, so a null footprint is written as
        // "footprint": null, which deserialize maps back to null.
        add(
            "footprint",
            src.footprint?.let { gson.toJsonTree(it) }
        )

        // addProperty with a null String also writes JSON null.
        addProperty("imageFilename", src.imageFilename)
    }
}
