/*
 * Turns a JSON array into a list of ImageMetaData by handing each element back to the Gson
 * context, so every item goes through whatever adapter is registered for ImageMetaData, such as
 * ImageMetaDataDeserializer.
 */
package com.zenvalio.core.datamodel.imageMetaData

import com.zenvalio.core.datamodel.ImageMetaData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ImageMetaDataListDeserializer : JsonDeserializer<List<ImageMetaData>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<ImageMetaData> {
        // Throws unless the input is a JSON array; an empty array gives an empty list.
        val jsonArray = json.asJsonArray
        val imageMetaDataList = mutableListOf<ImageMetaData>()

        for (element in jsonArray) {
            val imageMetaData: ImageMetaData = context.deserialize(element, ImageMetaData::class.java)
            imageMetaDataList.add(imageMetaData)
        }

        return imageMetaDataList
    }
}
