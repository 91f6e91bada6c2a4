package app.footprint5

import com.zenvalio.core.datamodel.Footprint
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import app.footprint5.NewEditFootprintSpec.NewEditFootprintSharedArgs

    /**
     * Writes the four plain fields by hand; resultListeners is a function and has no JSON form.
     */
    class SharedArgsTypeAdapter(private val gson: Gson) :
        JsonSerializer<NewEditFootprintSharedArgs>, JsonDeserializer<NewEditFootprintSharedArgs> {
            override fun serialize(
                src: NewEditFootprintSharedArgs,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement = JsonObject().apply {
                add("originFootprint", gson.toJsonTree(src.originFootprint))
                addProperty("isNewDraft", src.isNewDraft)
                addProperty("isEditModeEnabled", src.isEditModeEnabled)
                addProperty("isOpenedFromExternalApp", src.isOpenedFromExternalApp)
                // resultListeners is not serialized; deserialize restores it as null
            }

            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): NewEditFootprintSharedArgs {
                // Throws if the element is not a JSON object.
                val obj = json.asJsonObject
                // normalizeImages runs on every restored footprint before the args are built.
                val originFootprint = gson.fromJson(obj.get("originFootprint"), Footprint::class.java)
                    .also { it.normalizeImages(gson) }
                // Missing flags read as false, matching the constructor defaults. resultListeners is
                // always null after a round trip, so no result listeners are registered
                // fallback.
                return NewEditFootprintSharedArgs(
                    originFootprint = originFootprint,
                    isNewDraft = obj.get("isNewDraft")?.asBoolean ?: false,
                    isEditModeEnabled = obj.get("isEditModeEnabled")?.asBoolean ?: false,
                    isOpenedFromExternalApp = obj.get("isOpenedFromExternalApp")?.asBoolean ?: false,
                    resultListeners = null,
                )
            }
        }
