/*
 * Writes an ImageMetaData as a JSON object with the same keys ImageMetaDataDeserializer reads.
 * String fields and the numeric counters are always added, while nullable booleans, coordinates,
 * the timestamp and the prepared path appear only when non-null. The uri is handed to the Gson
 * context's Uri handler, and the nested sizes and gpx fields follow the same shape and conditions
 * as on the reading side.
 */
package com.zenvalio.core.datamodel.imageMetaData

import android.net.Uri
import com.zenvalio.core.datamodel.ImageMetaData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ImageMetaDataSerializer : JsonSerializer<ImageMetaData> {

    override fun serialize(
        src: ImageMetaData,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()

        // addProperty with a null String stores a JSON null, so these keys and footprint are
        // present in the tree even when unset.
        jsonObject.addProperty("filename", src.filename)
        jsonObject.addProperty("type", src.type)
        jsonObject.addProperty("online", src.online)
        jsonObject.addProperty("caption", src.caption)

        src.isPrivate?.let { jsonObject.addProperty("private", it) }
        src.lat?.let { jsonObject.addProperty("lat", it) }
        src.lng?.let { jsonObject.addProperty("lng", it) }

        src.timestamp?.let {
            // Milliseconds back to seconds by integer division: 1,234,567 becomes 1234, and
            // reading it again gives 1,234,000, so sub-second precision is lost.
            jsonObject.addProperty("timestamp", it / 1000)
        }

        src.preparing?.let {
            jsonObject.addProperty("preparing", it)
        }

        src.filePathPrepared?.let {
            jsonObject.addProperty("file_path_prepared", it)
        }

        // Written unconditionally, so the -1 and 0 fallbacks from reading round-trip as ordinary
        // numbers.
        jsonObject.addProperty("uploaded_timestamp", src.uploadedTimestamp)
        jsonObject.addProperty("uploaded_chunks", src.uploadedChunks)
        jsonObject.addProperty("first_chunk_timestamp", src.firstChunkTimestamp)

        src.uri?.let {
            jsonObject.add("uri", context.serialize(it, Uri::class.java))
        }

        src.isAdmin?.let {
            jsonObject.addProperty("admin", it)
        }

        jsonObject.addProperty("footprint", src.footprintId)

        src.commentsDisabled?.let {
            jsonObject.addProperty("comments_disabled", it)
        }

        jsonObject.addProperty("comments_total", src.commentsTotal)

        jsonObject.addProperty("ratio", src.ratio)

        // A sizes object with no entries is still written as an empty object.
        src.sizes?.let { imageMetaDataSizes ->
            val sizesJsonObject = JsonObject()

            imageMetaDataSizes.small?.let { imageSizeSmall ->
                val smallJsonObject = JsonObject()
                smallJsonObject.addProperty("url", imageSizeSmall.url)
                sizesJsonObject.add("m_s", smallJsonObject)
            }

            imageMetaDataSizes.large?.let { imageSizeLarge ->
                val largeJsonObject = JsonObject()
                largeJsonObject.addProperty("url", imageSizeLarge.url)
                sizesJsonObject.add("l", largeJsonObject)
            }

            imageMetaDataSizes.extraLarge?.let { imageSizeExtraLarge ->
                val extraLargeJsonObject = JsonObject()
                extraLargeJsonObject.addProperty("url", imageSizeExtraLarge.url)
                sizesJsonObject.add("xl", extraLargeJsonObject)
            }

            jsonObject.add("sizes", sizesJsonObject)
        }

        // Gpx keys are written only for gpx items, mirroring the read side; a null gpx value
        // becomes a JSON null.
        if (src.isGpx)
        {
            jsonObject.addProperty("gpxDistance", src.gpxDistance)
            jsonObject.addProperty("gpxDuration", src.gpxDuration)
            jsonObject.addProperty("gpxElevationGain", src.gpxElevationGain)
            jsonObject.addProperty("gpxMaxAltitude", src.gpxMaxAltitude)
        }

        return jsonObject
    }
}
