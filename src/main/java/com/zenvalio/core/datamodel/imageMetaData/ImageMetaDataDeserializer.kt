/*
 * Builds an ImageMetaData from a JSON object by hand, copying each known key into its field and
 * choosing a fallback when the key is absent. Nullable fields stay null when missing, while the
 * upload counters, comment total and ratio fall back to -1, 0 or -1.0. The timestamp arrives in
 * seconds and is stored in milliseconds, the inverse of what ImageMetaDataSerializer writes. The
 * uri goes through the Gson context, the nested sizes object is unpacked field by field, and the
 * gpx fields are read last because isGpx is asked of the object already filled in.
 */
package com.zenvalio.core.datamodel.imageMetaData

import android.net.Uri
import com.zenvalio.core.datamodel.ImageMetaData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class ImageMetaDataDeserializer : JsonDeserializer<ImageMetaData> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext
    ): ImageMetaData {
        // asJsonObject throws if the element is not a JSON object, so callers must pass an object,
        // not an array or primitive.
        val jsonObject: JsonObject = json.asJsonObject
        val imageMetaData = ImageMetaData()

        imageMetaData.filename = if (jsonObject.has("filename"))
            jsonObject["filename"].asString else null
        imageMetaData.type = if (jsonObject.has("type"))
            jsonObject["type"].asString else null

        // A missing online key yields false rather than null, unlike the other booleans here.
        imageMetaData.online = jsonObject.has("online") && jsonObject["online"].asBoolean
        imageMetaData.caption = if (jsonObject.has("caption"))
            jsonObject["caption"].asString else null

        imageMetaData.isPrivate =
            if (jsonObject.has("private")) jsonObject["private"].asBoolean else null

        imageMetaData.lat = if (jsonObject.has("lat")) jsonObject["lat"].asDouble else null
        imageMetaData.lng = if (jsonObject.has("lng")) jsonObject["lng"].asDouble else null

        // Seconds to milliseconds: a stored 1500 becomes 1,500,000, and the serializer divides by
        // 1000 again on the way out.
        imageMetaData.timestamp = if (jsonObject.has("timestamp"))
            jsonObject["timestamp"].asLong * 1000
        else null

        imageMetaData.preparing =
            if (jsonObject.has("preparing")) jsonObject["preparing"].asBoolean else null

        imageMetaData.filePathPrepared = if (jsonObject.has("file_path_prepared"))
            jsonObject["file_path_prepared"].asString else null

        // Absent upload fields fall back to -1 for both timestamps and 0 for the chunk count.
        imageMetaData.uploadedTimestamp = if (jsonObject.has("uploaded_timestamp"))
            jsonObject["uploaded_timestamp"].asLong else -1

        imageMetaData.uploadedChunks =
            if (jsonObject.has("uploaded_chunks")) jsonObject["uploaded_chunks"].asInt else 0

        imageMetaData.firstChunkTimestamp = if (jsonObject.has("first_chunk_timestamp"))
            jsonObject["first_chunk_timestamp"].asLong else -1

        // Decoded through the context, so this relies on the Gson instance having a Uri handler
        // such as UriTypeAdapter.
        imageMetaData.uri = if (jsonObject.has("uri")) context.deserialize(
            jsonObject["uri"],
            Uri::class.java
        ) else null

        imageMetaData.isAdmin =
            if (jsonObject.has("admin")) jsonObject["admin"].asBoolean else null

        imageMetaData.footprintId = if (jsonObject.has("footprint"))
            jsonObject["footprint"].asString else null

        imageMetaData.commentsDisabled = if (jsonObject.has("comments_disabled"))
            jsonObject["comments_disabled"].asBoolean else null

        imageMetaData.commentsTotal =
            if (jsonObject.has("comments_total")) jsonObject["comments_total"].asInt else 0

        // -1.0 stands for an unknown ratio, and the serializer writes it back unchanged.
        imageMetaData.ratio =
            if (jsonObject.has("ratio")) jsonObject["ratio"].asDouble else -1.0

        // sizes stays unset when the key is missing; when present, m_s, l and xl fill small, large
        // and extraLarge, and an absent entry leaves that slot unset.
        if (jsonObject.has("sizes")) {
            val sizesJsonObject: JsonObject = jsonObject.getAsJsonObject("sizes")

            val imageSizes = ImageMetaData.ImageSizes()

            if (sizesJsonObject.has("m_s")) {
                val sizeSmallJsonObject: JsonObject = sizesJsonObject.getAsJsonObject("m_s")
                val imageSize = ImageMetaData.ImageSizes.ImageSize()
                // Each present size entry is expected to carry a url string.
                imageSize.url = sizeSmallJsonObject["url"].asString
                imageSizes.small = imageSize
            }

            if (sizesJsonObject.has("l")) {
                val imageSizeLargeJsonObject: JsonObject = sizesJsonObject.getAsJsonObject("l")
                val imageSize = ImageMetaData.ImageSizes.ImageSize()
                imageSize.url = imageSizeLargeJsonObject["url"].asString
                imageSizes.large = imageSize
            }

            if (sizesJsonObject.has("xl")) {
                val imageSizeExtraLargeJsonObject: JsonObject = sizesJsonObject.getAsJsonObject("xl")
                val imageSize = ImageMetaData.ImageSizes.ImageSize()
                imageSize.url = imageSizeExtraLargeJsonObject["url"].asString
                imageSizes.extraLarge = imageSize
            }

            imageMetaData.sizes = imageSizes
        }

        // Checked after every other field is filled, so isGpx sees the decoded values; otherwise
        // the four gpx keys are ignored even if present.
        if (imageMetaData.isGpx) {
            imageMetaData.gpxDistance = if (jsonObject.has("gpxDistance"))
                jsonObject["gpxDistance"].asString else null
            imageMetaData.gpxDuration = if (jsonObject.has("gpxDuration"))
                jsonObject["gpxDuration"].asString else null
            imageMetaData.gpxElevationGain = if (jsonObject.has("gpxElevationGain"))
                jsonObject["gpxElevationGain"].asString else null
            imageMetaData.gpxMaxAltitude = if (jsonObject.has("gpxMaxAltitude"))
                jsonObject["gpxMaxAltitude"].asString else null
        }

        return imageMetaData
    }
}
