/*
 * Reads capture time and GPS position from EXIF metadata. Both methods return null instead of
 * throwing when a value is absent or unusable.
 */
package app.exif

import androidx.exifinterface.media.ExifInterface
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Objects

object ExifDateReader {

  fun parseDateTimeOriginal(exifInterface: ExifInterface): Long? {
    // Parses in the default time zone, so the resulting milliseconds depend on the device's zone
    // setting.
    val sdf: DateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
    try {
      val dateTime = exifInterface.getAttribute("DateTimeOriginal")
      // A missing tag throws here and is caught below, so it also yields null.
      Objects.requireNonNull(dateTime)
      return sdf.parse(dateTime)!!.time
    } catch (ignored: Exception) {}

    return null
  }

  fun readGpsCoordinates(exifInterface: ExifInterface): Array<Double>? {
    val coordinates = exifInterface.latLong
    // A position of exactly 0,0 is treated as no position.
    if (coordinates != null && (coordinates[0] != 0.0 || coordinates[1] != 0.0)) {
      return arrayOf(coordinates[0], coordinates[1])
    }

    return null
  }
}
