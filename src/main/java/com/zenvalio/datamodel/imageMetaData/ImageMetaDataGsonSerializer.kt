/*
 * Turns an ImageMetaData into the JSON object that ImageMetaDataGsonDeserializer reads back, using
 * the same key names. Optional fields wrapped in let are left out when null, the upload counters,
 * comment total and ratio are always written, the uri goes through the Gson context, and sizes and
 * the gpx strings are written as nested or conditional blocks.
 */
package com.zenvalio.datamodel.imageMetaData

import android.net.Uri
import com.zenvalio.datamodel.ImageMetaData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ImageMetaDataGsonSerializer: JsonSerializer<ImageMetaData> {
    override fun serialize(
        src: ImageMetaData,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        // addProperty with a null string stores a JSON null, so the filename, type, caption and
        // footprint keys are present even when the model has no value.
        jsonObject.addProperty("filename", src.filename)
        jsonObject.addProperty("type", src.type)
        jsonObject.addProperty("online", src.online)
        jsonObject.addProperty("caption", src.caption)
        src._private?.let {
            jsonObject.addProperty("private", it)
        }
        src.lat?.let {
            jsonObject.addProperty("lat", it)
        }
        src.lng?.let {
            jsonObject.addProperty("lng", it)
        }
        // the model keeps milliseconds, JSON keeps seconds
        src.timestamp?.let {
            // Integer division drops the sub-second part: 1700999 ms is written as 1700, which the
            // deserializer reads back as 1700000.
            jsonObject.addProperty("timestamp", it / 1000)
        }
        src.preparing?.let {
            jsonObject.addProperty("preparing", it)
        }
        src.filePathPrepared?.let {
            jsonObject.addProperty("file_path_prepared", it)
        }
        jsonObject.addProperty("uploaded_timestamp", src.uploadedTimestamp)
        jsonObject.addProperty("uploaded_chunks", src.uploadedChunks)
        jsonObject.addProperty("first_chunk_timestamp", src.firstChunkTimestamp)
        src.uri?.let {
            // Written through the context so the Uri adapter registered on the same Gson instance
            // decides the encoding.
            jsonObject.add("uri", context.serialize(it, Uri::class.java))
        }
        src.admin?.let {
            jsonObject.addProperty("admin", it)
        }
        jsonObject.addProperty("footprint", src.footprint)
        src.commentsDisabled?.let {
            jsonObject.addProperty("comments_disabled", it)
        }
        jsonObject.addProperty("comments_total", src.comments_total)
        jsonObject.addProperty("ratio", src.ratio)

        // A non-null sizes always yields a sizes object, which is empty if none of m_s, l or xl is
        // set.
        src.sizes?.let {
            val sizesObject = JsonObject()

            it.m_s?.let {
                val small = JsonObject()
                small.addProperty("url", it.url)
                sizesObject.add("m_s", small)
            }

            it.l?.let {
                val large = JsonObject()
                large.addProperty("url", it.url)
                sizesObject.add("l", large)
            }

            it.xl?.let {
                val xl = JsonObject()
                xl.addProperty("url", it.url)
                sizesObject.add("xl", xl)
            }
            jsonObject.add("sizes", sizesObject)
        }

        // A model for which isGPX returns false loses its gpx values when serialized.
        if (src.isGPX()) {
            jsonObject.addProperty("gpxDistance", src.gpxDistance)
            jsonObject.addProperty("gpxDuration", src.gpxDuration)
            jsonObject.addProperty("gpxElevationGain", src.gpxElevationGain)
            jsonObject.addProperty("gpxMaxAltitude", src.gpxMaxAltitude)
        }

        return jsonObject
    }
}
