/*
 * Converts the gallery's shared args to and from Gson JSON objects, one key per field, with user
 * and attachments going through the Gson context. Reading requires the user and the three
 * attachment strings, while the other fields fall back to the data class's defaults when missing.
 * Writing leaves out attachments when null, so a round trip keeps them null.
 */
package com.zenvalio.features.imageGallery

import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.datamodel.imageMetaData.imageMetaDataListType
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsFactory.ImageGallerySharedArgs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** JSON serializer for the image gallery's shared arguments  */
class ImageGallerySharedArgsJsonAdapter() :
    JsonDeserializer<ImageGallerySharedArgs>, JsonSerializer<ImageGallerySharedArgs> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        ctx: JsonDeserializationContext
    ): ImageGallerySharedArgs {
        val obj = json.asJsonObject
        val user = ctx.deserialize<UserInfo>(obj["user"], UserInfo::class.java)
        // A missing key here makes the read throw rather than yield null, so these three strings
        // must be present.
        val attachmentId = obj["attachmentId"].asString
        val attachmentName = obj["attachmentName"].asString
        val attachmentTitle = obj["attachmentTitle"].asString
        val attachmentsJson = obj["attachments"]
        // Anything other than a JSON array, including a missing key, leaves attachments null.
        val attachments: List<ImageMetaData>? = if (attachmentsJson != null && attachmentsJson.isJsonArray) {
            ctx.deserialize(attachmentsJson, imageMetaDataListType)
        } else null
        // These defaults match the data class's, so an object with only imageIndex 2 among these
        // keys yields index 2 and all three flags false.
        val fromHolder = obj["imagesFromHolder"]?.asBoolean?:false
        val admin = obj["admin"]?.asBoolean?:false
        val index = obj["imageIndex"]?.asInt?:0
        val singleFootprint = obj["singleFootprint"]?.asBoolean?:false
        return ImageGallerySharedArgs(
            user!!,
            attachmentId!!,
            attachmentName!!,
            attachmentTitle!!,
            attachments,
            fromHolder,
            admin,
            index,
            singleFootprint
        )
    }

    override fun serialize(
        src: ImageGallerySharedArgs,
        typeOfSrc: Type,
        ctx: JsonSerializationContext
    ): JsonElement {
        val obj = JsonObject()
        obj.add("user", ctx.serialize(src.user))
        obj.addProperty("attachmentId", src.attachmentId)
        obj.addProperty("attachmentName", src.attachmentName)
        obj.addProperty("attachmentTitle", src.attachmentTitle)
        if (src.attachments != null) {
            obj.add("attachments", ctx.serialize(src.attachments, imageMetaDataListType))
        }
        // Flags and index are always written, even at their defaults.
        obj.addProperty("imagesFromHolder", src.imagesFromHolder)
        obj.addProperty("admin", src.admin)
        obj.addProperty("imageIndex", src.imageIndex)
        obj.addProperty("singleFootprint", src.singleFootprint)
        return obj
    }
}
