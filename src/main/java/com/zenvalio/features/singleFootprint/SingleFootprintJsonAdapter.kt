/*
 * Gson converts SingleFootprintSharedArgs to and from a JSON object whose keys are the Kotlin
 * property names. Nested Footprint and UserInfo values go through the injected Gson, not the
 * context. serialize leaves out a null user or attachment id, and deserialize reads a missing key
 * back as null. After parsing, each footprint has normalizeImages applied.
 */
package com.zenvalio.features.singleFootprint

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.singleFootprint.SingleFootprintSharedViewModel.SingleFootprintSharedArgs
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** [Gson] adapter for the given arguments. */
class SingleFootprintJsonAdapter(private val gson: Gson) :
    JsonSerializer<SingleFootprintSharedArgs>, JsonDeserializer<SingleFootprintSharedArgs> {
  /**
   * asJsonObject throws if the element is not a JSON object.
   */
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
      json.asJsonObject.let { src: JsonObject ->
        val footprint =
            gson.fromJson(src[SingleFootprintSharedArgs::footprint.name], Footprint::class.java).also { fp ->
              fp.normalizeImages(gson)
            }
        // A missing user key gives a null user.
        val user = src[SingleFootprintSharedArgs::user.name]?.let { user ->
          gson.fromJson(user, UserInfo::class.java)
        }
        val attachmentId = src[SingleFootprintSharedArgs::attachmentIdToOpen.name]?.asString
        SingleFootprintSharedArgs(footprint!!, user, attachmentId)
      }

  /**
   * The keys come from property references, so renaming a property changes the key on both sides
   * alike.
   */
  override fun serialize(
      src: SingleFootprintSharedArgs,
      typeOfSrc: Type,
      context: JsonSerializationContext,
  ): JsonElement =
      JsonObject().also {
        it.add(SingleFootprintSharedArgs::footprint.name, gson.toJsonTree(src.footprint))
        // Null values are left out instead of written as JSON null, and deserialize treats their
        // absence as null.
        src.user?.let { user -> it.add(SingleFootprintSharedArgs::user.name, gson.toJsonTree(user)) }
        src.attachmentIdToOpen?.let { id -> it.addProperty(SingleFootprintSharedArgs::attachmentIdToOpen.name, id) }
      }
}
