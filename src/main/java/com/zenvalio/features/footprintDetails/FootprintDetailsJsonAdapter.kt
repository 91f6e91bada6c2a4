/*
 * Converts the details screen's shared arguments to and from a JSON object with a footprint key
 * and an ignoreCursorResult key. It uses the Gson given to the constructor for the nested
 * Footprint, not the call context.
 */
package com.zenvalio.features.footprintDetails

import com.zenvalio.core.datamodel.Footprint
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FootprintDetailsJsonAdapter(
    private val gson: Gson
) : JsonDeserializer<FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs>,
    JsonSerializer<FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs {
        val jsonObject = json.asJsonObject

        val footprint: Footprint = gson.fromJson(
            jsonObject.get("footprint"),
            Footprint::class.java
        )
        // Every deserialized Footprint passes through normalizeImages before it is returned.
        footprint.normalizeImages(gson)

        // An absent ignoreCursorResult key reads as false.
        return FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs(
            footprint = footprint,
            ignoreCursorResult = jsonObject.get("ignoreCursorResult")?.asBoolean ?: false
        )
    }

    override fun serialize(
        src: FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            add("footprint", gson.toJsonTree(src.footprint))
            addProperty("ignoreCursorResult", src.ignoreCursorResult)
        }
    }
}
