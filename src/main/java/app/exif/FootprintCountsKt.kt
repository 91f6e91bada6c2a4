/*
 * Counts a footprint's images, either in total or by kind (GPX, PDF, photo, video). Each kind
 * count scans the first imageCount entries of the images array. Every count is 0 when the array is
 * null. The kind counts assume that imageCount does not exceed the array length and that each
 * scanned entry is an ImageMetaData.
 */
package app.exif

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData

fun countImages(footprint: Footprint): Int {
  if (footprint.images == null) {
    return 0
  }

  // Returns imageCount without inspecting any entry, so it need not equal the sum of the kind
  // counts.
  return footprint.imageCount
}

fun countGpxImages(footprint: Footprint): Int {
  val images = footprint.images ?: return 0
  val imageCount = footprint.imageCount
  var count = 0
  // Only indexes below imageCount are read. Any slots past it are ignored.
  for (i in 0 until imageCount) {
    if ((images[i] as ImageMetaData).isGpx) {
      count++
    }
  }
  return count
}

fun countPdfImages(footprint: Footprint): Int {
  val images = footprint.images ?: return 0
  val imageCount = footprint.imageCount
  var count = 0
  for (i in 0 until imageCount) {
    if ((images[i] as ImageMetaData).isPdf) {
      count++
    }
  }
  return count
}

fun countPhotoImages(footprint: Footprint): Int {
  val images = footprint.images ?: return 0
  val imageCount = footprint.imageCount
  var count = 0
  for (i in 0 until imageCount) {
    if ((images[i] as ImageMetaData).isPhoto) {
      count++
    }
  }
  return count
}

fun countVideoImages(footprint: Footprint): Int {
  val images = footprint.images ?: return 0
  val imageCount = footprint.imageCount
  var count = 0
  for (i in 0 until imageCount) {
    if ((images[i] as ImageMetaData).isVideo) {
      count++
    }
  }
  return count
}
