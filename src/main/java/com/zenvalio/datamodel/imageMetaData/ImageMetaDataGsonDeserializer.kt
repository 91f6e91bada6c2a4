/*
 * Rebuilds an ImageMetaData from a Gson JSON object, copying each known key onto a fresh model and
 * falling back to a fixed default when the key is absent. Scalars are read directly, the uri is
 * handed back to the Gson context, the nested sizes object is copied entry by entry, and the gpx
 * strings are read last. Key names, the seconds-to-milliseconds timestamp scaling and the -1 and 0
 * defaults match what ImageMetaDataGsonSerializer writes.
 */
package com.zenvalio.datamodel.imageMetaData

import android.net.Uri
import com.zenvalio.datamodel.ImageMetaData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ImageMetaDataGsonDeserializer: JsonDeserializer<ImageMetaData> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): ImageMetaData {

        val jsonObject = json.asJsonObject

        val imageMetaData = ImageMetaData()
        // A missing key makes get return null, so the elvis default applies; most optional fields
        // fall back to null, while online falls back to false.
        imageMetaData.filename = jsonObject.get("filename")?.asString?:null
        imageMetaData.type = jsonObject.get("type")?.asString?:null
        imageMetaData.online = jsonObject.get("online")?.asBoolean?:false
        imageMetaData.caption = jsonObject.get("caption")?.asString?:null
        imageMetaData._private = jsonObject.get("private")?.asBoolean?:null
        imageMetaData.lat = jsonObject.get("lat")?.asDouble?:null
        imageMetaData.lng = jsonObject.get("lng")?.asDouble?:null
        // timestamps are stored in seconds in JSON and in milliseconds in the model
        imageMetaData.timestamp = if (jsonObject.has("timestamp")) {  (jsonObject.get("timestamp")?.asLong?:null)?.times(1000) } else null
        imageMetaData.preparing = jsonObject.get("preparing")?.asBoolean?:null
        imageMetaData.filePathPrepared = jsonObject.get("file_path_prepared")?.asString?:null
        // The upload progress fields use -1 for no timestamp and 0 for no chunks, the same values
        // the serializer writes back, so both sides must change together.
        imageMetaData.uploadedTimestamp = if (jsonObject.has("uploaded_timestamp")) {  (jsonObject.get("uploaded_timestamp")?.asLong?:-1) } else -1
        imageMetaData.uploadedChunks = if (jsonObject.has("uploaded_chunks")) {  (jsonObject.get("uploaded_chunks")?.asInt?:0) } else 0
        imageMetaData.firstChunkTimestamp = if (jsonObject.has("first_chunk_timestamp")) {  (jsonObject.get("first_chunk_timestamp")?.asLong?:-1) } else -1
        // The uri is decoded through the context, so whichever Uri adapter is registered on the
        // same Gson instance, such as UriTypeAdapter, turns the value into a Uri.
        imageMetaData.uri = if (jsonObject.has("uri")) {  context.deserialize(jsonObject.get("uri"), Uri::class.java) } else null
        imageMetaData.admin = jsonObject.get("admin")?.asBoolean?:null
        imageMetaData.footprint = jsonObject.get("footprint")?.asString?:null
        imageMetaData.commentsDisabled = jsonObject.get("comments_disabled")?.asBoolean?:null
        imageMetaData.comments_total = jsonObject.get("comments_total")?.asInt?:0
        imageMetaData.ratio = jsonObject.get("ratio")?.asDouble?: -1.0

        // Only the entries present under sizes are created, and each present entry must carry a
        // url string.
        if (jsonObject.has("sizes")) {

            val sizesJson = jsonObject.getAsJsonObject("sizes")

            val sizes = ImageMetaData.ImageSizes()

            if (sizesJson.has("m_s")) {
                val smallJson = sizesJson.getAsJsonObject("m_s")
                val small = ImageMetaData.ImageSizes.ImageSize()
                small.url = smallJson.get("url").asString
                sizes.m_s = small
            }
            if (sizesJson.has("l")) {
                val largeJson = sizesJson.getAsJsonObject("l")
                val large = ImageMetaData.ImageSizes.ImageSize()
                large.url = largeJson.get("url").asString
                sizes.l = large
            }
            if (sizesJson.has("xl")) {
                val xlJson = sizesJson.getAsJsonObject("xl")
                val xl = ImageMetaData.ImageSizes.ImageSize()
                xl.url = xlJson.get("url").asString
                sizes.xl = xl
            }
            imageMetaData.sizes = sizes
        }

        // This runs after every other field is filled in, so isGPX sees the deserialized values
        // when deciding whether the gpx strings are read.
        if (imageMetaData.isGPX()) {
            imageMetaData.gpxDistance = jsonObject.get("gpxDistance")?.asString?:null
            imageMetaData.gpxDuration = jsonObject.get("gpxDuration")?.asString?:null
            imageMetaData.gpxElevationGain = jsonObject.get("gpxElevationGain")?.asString?:null
            imageMetaData.gpxMaxAltitude = jsonObject.get("gpxMaxAltitude")?.asString?:null
        }

        return imageMetaData
    }
}
