package com.zenvalio.core.util

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException

/**
 * File helpers: EXIF data carried from a picture to its re-encoded copy, and JSON lists shipped
 * as assets.
 */
object FileUtils {
    /** The EXIF tags a re-encoded picture keeps from its source. */
    private val EXIF_TAGS = arrayOf(
        ExifInterface.TAG_DATETIME,
        ExifInterface.TAG_DATETIME_ORIGINAL,
        ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_ORIENTATION,
    )

    /**
     * Copies the EXIF tags above from source to target and writes them into target's file. A tag
     * the source lacks is left as the target has it. Throws IOException when target can't be
     * written.
     */
    fun copyExif(source: ExifInterface, target: ExifInterface) {
        for (tag in EXIF_TAGS) {
            source.getAttribute(tag)?.let { target.setAttribute(tag, it) }
        }
        target.saveAttributes()
    }

    fun copy(source: ExifInterface, target: ExifInterface) = copyExif(source, target)

    /**
     * The JSON array in the asset file of that name, or null when it can't be read or parsed.
     */
    fun readJsonArray(context: Context, assetName: String): JSONArray? {
        return try {
            val text = context.assets.open(assetName).bufferedReader().use { it.readText() }
            JSONArray(text)
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }
}
