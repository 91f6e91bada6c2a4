package app.exif

import android.content.ComponentName
import android.content.Intent
import android.graphics.pdf.PdfRenderer
import android.location.Location
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.lifecycleScope
import androidx.exifinterface.media.ExifInterface
import com.zenvalio.core.datamodel.ImageMetaData
import gpxparser.GpxParser
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.common.Optional as Change
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.ceil
import org.xmlpull.v1.XmlPullParserException

/** Helper for handling attachments in NewEditFootprintFragment. */
class EditFootprintAttachments(private val fragment: NewEditFootprintFragment) {

  /** Get media type of a URI */
  private fun getMediaType(uri: Uri?): String? {
    if (uri == null) return null
    val mimeType = fragment.requireActivity().contentResolver.getType(uri) ?: return null
    return when {
      mimeType.startsWith("image/") -> "photo"
      mimeType.startsWith("video/") -> "video"
      mimeType.endsWith("/xml") or mimeType.endsWith("/gpx") -> "gpx"
      mimeType.endsWith("/pdf") -> "pdf"
      else -> null
    }
  }

  /**
   * Sort URIs by date. If the date is not available, append to the end.
   *
   * @param attachmentsUris List of URIs to be sorted by date
   */
  fun sortUrisByDate(attachmentsUris: List<Uri>): List<Uri> {

    // Get file creation / media library creation dates
    val attachmentDates =
        attachmentsUris.map { uri ->
          var date: Long? = null

          // Try to get date from file itself
          val inputStream =
              try {
                fragment.requireActivity().contentResolver.openInputStream(uri)
              } catch (e: Exception) {
                null
              }
          if (inputStream != null) {
            try {
              // Any parse failure leaves the date null, so the media library lookup below still
              // runs. use closes the stream either way.
              inputStream.use { date = ExifDateReader.parseDateTimeOriginal(ExifInterface(it)) }
            } catch (e: Exception) {}
          }
          // If failed, try to get date from media library
          if (date == null) {
            val projection = arrayOf(MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED)
            val cursor = fragment.requireActivity().contentResolver.query(uri, projection, null, null, null)
            cursor?.use {
              if (it.moveToFirst()) {
                val dateTakenIndex = it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                // Falls back to DATE_ADDED only when the DATE_TAKEN column is absent, not when its
                // value is empty.
                if (dateTakenIndex != -1) {
                  date = it.getLong(dateTakenIndex)
                } else {
                  val dateAddedIndex = it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                  if (dateAddedIndex != -1) {
                    // DATE_ADDED is stored in seconds. Multiplying by 1000 gives milliseconds.
                    date = it.getLong(dateAddedIndex) * 1000
                  }
                }
              }
            }
          }
          // 0 marks an unknown date, which the sort below puts last.
          Pair(uri, date ?: 0L)
        }

    // sort by date (if not available, append to the end), then return sorted URIs
    return attachmentDates.sortedWith(
            compareBy<Pair<Uri, Long>> { it.second == 0L }.thenBy { it.second }
        ) // sort by date
        .map { it.first }
  }

  /**
   * Adds an attachment to the footprint and processes it.
   *
   * @param uri The URI of the attachment.
   * @param type The media type. If null, it will be determined.
   * @return The index of the added attachment, or -1 if it was not added.
   */
  fun addAttachment(uri: Uri?, type: String? = null): Int {
    val sharedViewModel = fragment.appBarProvider
    val t = type ?: getMediaType(uri)
    if (t == null) {
      fragment.createInfoDialog().show(fragment.getString(2132017602))
      return -1
    }
    val imageMetaData = ImageMetaData()
    imageMetaData.type = t
    imageMetaData.uri = uri
    imageMetaData.online = false
    when (t) {
      "gpx" -> {
        // only one GPX track per footprint
        if (countGpxImages(sharedViewModel.footprintState.footprint) > 0) {
          fragment.createInfoDialog().show(fragment.getString(2132017572))
          return -1
        }
        val gpx =
            try {
              val inputStream =
                  fragment.requireActivity().contentResolver.openInputStream(uri!!) ?: return -1
              val parsedGpx = inputStream.use {
                // GPX files are limited to 10 MB
                if (it.available() > 10485760) {
                  fragment.createInfoDialog().show(fragment.getString(2132017564))
                  return -1
                }
                GpxParser().parse(it)
              }
              if (parsedGpx.tracks.isEmpty()) {
                fragment.createInfoDialog().show(fragment.getString(2132017562))
                return -1
              }
              parsedGpx
            } catch (e: XmlPullParserException) {
              fragment.createInfoDialog().show(fragment.getString(2132017562))
              return -1
            } catch (e: Exception) {
              fragment.coreUtil.showSnackbar(fragment.getString(2132017563), 0)
              return -1
            }
        // take position and date from the first track point
        try {
          // Takes the first element of each nested list. An empty level throws, and the attachment
          // is still added without position or date.
          val firstPoint = gpx.tracks[0].trackSegments[0].trackPoints[0]
          imageMetaData.lat = firstPoint.latitude
          imageMetaData.lng = firstPoint.longitude
          imageMetaData.timestamp = firstPoint.time!!.time
        } catch (e: Exception) {}
      }
      "pdf" -> {
        val pdfCount = countPdfImages(sharedViewModel.footprintState.footprint)
        val userInfo = sharedViewModel.userInfo!!
        // Uses >=, so with a maximum of 5 and 5 already attached, the sixth is refused. userInfo
        // must be loaded before this point.
        if (pdfCount >= userInfo.maxMaps) {
          fragment.createInfoDialog().show(fragment.getString(2132017591))
          return -1
        }
        try {
          val descriptor =
              fragment.requireActivity().contentResolver.openAssetFileDescriptor(uri!!, "r")
                  ?: throw Exception()
          // PDFs are limited to 2 MB
          if (descriptor.length > 2097152L) {
            descriptor.close()
            fragment.coreUtil.showSnackbar(fragment.getString(2132017592), 0)
            return -1
          }
          // opening a renderer checks that the file is a readable PDF
          PdfRenderer(descriptor.parcelFileDescriptor).close()
          descriptor.close()
        } catch (e: Exception) {
          fragment.coreUtil.showSnackbar(fragment.getString(2132017593), 0)
          return -1
        }
      }
      "photo" -> {
        val photoCount = countPhotoImages(sharedViewModel.footprintState.footprint)
        val userInfo = sharedViewModel.userInfo!!
        if (photoCount >= userInfo.maxFootprints) {
          fragment.createInfoDialog().show(fragment.getString(2132017574))
          return -1
        }
        try {
          val inputStream = fragment.requireActivity().contentResolver.openInputStream(uri!!)!!
          val exif = inputStream.use { ExifInterface(it) }
          val exifReader = ExifDateReader
          val date = exifReader.parseDateTimeOriginal(exif)
          val latLong = exifReader.readGpsCoordinates(exif)
          if (latLong != null && latLong.size == 2) {
            imageMetaData.lat = latLong[0]
            imageMetaData.lng = latLong[1]
          }
          if (date != null) {
            imageMetaData.timestamp = date
          }
        } catch (e: FileNotFoundException) {
          fragment.coreUtil.showSnackbar(fragment.getString(2132017566), 0)
          return -1
        } catch (e: Exception) {}
      }
      "video" -> {
        val videoCount = countVideoImages(sharedViewModel.footprintState.footprint)
        val userInfo = sharedViewModel.userInfo!!
        if (videoCount >= userInfo.maxShares) {
          fragment.createInfoDialog().show(fragment.getString(2132017579))
          return -1
        }
        val retriever = MediaMetadataRetriever()
        try {
          retriever.setDataSource(fragment.requireContext(), uri)
          val height =
              retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
          val width =
              retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
          // videos need at least 300 px in both dimensions
          if (width < 300 || height < 300) {
            retriever.release()
            fragment.createInfoDialog().show(fragment.getString(2132017606))
            return -1
          }
          // Rounds the millisecond duration up, so 60001 ms counts as 61 s. A missing duration
          // counts as 0.
          val durationSeconds =
              ceil(
                      (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDouble()
                          ?: 0.0) / 1000)
                  .toLong()
          val maxDurationSeconds = if (sharedViewModel.userInfo.premium == true) 120 else 60
          // Allows one second over the limit. With a limit of 120, a clip of 121000 ms gives 121
          // and passes, while 121001 ms rounds up to 122 and is rejected.
          if (durationSeconds > maxDurationSeconds + 1) {
            val message =
                fragment.getString(2132017577, durationSeconds) + "\n\n" + fragment.getString(2132017576)
            retriever.release()
            fragment.createInfoDialog().show(message)
            return -1
          }
          try {
            // The X zone pattern letter is only supported by SimpleDateFormat from API 24. A parse
            // failure leaves dateTaken unset.
            if (Build.VERSION.SDK_INT >= 24) {
              imageMetaData.timestamp =
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)?.let {
                    SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSX", Locale.getDefault()).parse(it)
                  }?.time
            }
          } catch (e: Exception) {}
          try {
            val isoLocation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
            if (isoLocation != null) {
              // location is given as signed latitude and longitude, e.g. "+12.3456-065.4321/"
              val coordinates =
                  Regex("(?=[+-])")
                      .split(isoLocation.trim().removeSuffix("/"))
                      .filter { it.isNotBlank() }
              if (coordinates.size == 2) {
                imageMetaData.lat = coordinates[0].toDoubleOrNull()
                imageMetaData.lng = coordinates[1].toDoubleOrNull()
              }
            }
          } catch (e: Exception) {}
          retriever.release()
        } catch (e: Exception) {
          retriever.release()
          FirebaseCrashlytics.getInstance().recordException(e)
          fragment.createInfoDialog().show(fragment.getString(2132017605))
          return -1
        }
      }
    }

    // Add the attachment to the footprint's list
    val images =
        sharedViewModel.footprintState.footprint.images?.toMutableList() ?: mutableListOf()
    // The size before adding equals the new item's index in the list.
    val newImageIndex = images.size
    images.add(imageMetaData)
    // Passes a fresh ArrayList, not the working list.
    sharedViewModel.applyFootprintFields(images = Change.of(ArrayList(images)))
    fragment.imageAdapter!!.addItem(imageMetaData)

    // Only photos added to a new footprint fill in missing position or date.
    if (t == "photo" && sharedViewModel.mode.isNewDraft) {
      // take over the photo's position if the footprint has none yet
      if (!sharedViewModel.footprintState.footprint.hasServerId() &&
          sharedViewModel.footprintState.footprint.manualLocationFlag != true &&
          sharedViewModel.footprintState.location == null &&
          imageMetaData.lat != null &&
          imageMetaData.lng != null) {
        try {
          val location = Location("manual")
          location.latitude = imageMetaData.lat!!
          location.longitude = imageMetaData.lng!!
          location.accuracy = 0.0f
          sharedViewModel.updateFootprint(autoSavedLocation = Change.of(location))
        } catch (e: IllegalArgumentException) {
          // If building the location throws, the offered location is cleared.
          sharedViewModel.updateFootprint(autoSavedLocation = Change.ofNullable(null))
        }
      }
      // take over the photo's date if the footprint has none yet
      if (!sharedViewModel.footprintState.footprint.hasServerId() &&
          sharedViewModel.footprintState.footprint.manualDatetimeFlag != true &&
          sharedViewModel.footprintState.autoSaveDateTimestamp == null &&
          imageMetaData.timestamp != null) {
        sharedViewModel.updateFootprint(autoSaveDateTimestamp = Change.ofNullable(imageMetaData.timestamp))
      }
      // position and date are set: clear the focus and offer them
      if (sharedViewModel.footprintState.autoSavedLocation != null && sharedViewModel.footprintState.autoSaveDateTimestamp != null) {
        fragment.requireActivity().currentFocus?.clearFocus()
        // Waits 300 ms before offering them. Tied to the fragment's lifecycleScope, so it is
        // cancelled with it.
        fragment.lifecycleScope.launch {
          delay(300)
          fragment.durationController.scheduleShow()
        }
      }
    }
    return newImageIndex
  }

  /** Collects the attachment URIs from an intent's clip data or data URI */
  fun getUrisFromIntent(intent: Intent): List<Uri> {
    val attachmentUris = mutableListOf<Uri>()
    val clipData = intent.clipData
    if (clipData != null) {
      for (i in 0 until clipData.itemCount) {
        val uri = clipData.getItemAt(i).uri
        // Grant read permission, ignoring failures
        try {
          fragment.requireActivity().grantUriPermission(
              fragment.requireActivity().packageName,
              uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: SecurityException) {}
        // Every clip item must carry a URI, or this throws.
        attachmentUris.add(uri!!)
      }
    } else {
      intent.data?.let { uri ->
        // Grant read permission, ignoring failures
        try {
          fragment.requireActivity().grantUriPermission(
              fragment.requireActivity().packageName,
              uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: SecurityException) {}
        attachmentUris.add(uri)
      }
    }
    return attachmentUris
  }

  /**
   * Suspend until the footprint is loaded
   *
   * @return true if the footprint is still loading after waiting
   */
  private suspend fun waitUntilReady(): Boolean {
    val sharedViewModel = fragment.appBarProvider
    if (!sharedViewModel.footprintState.isAutoSaveLoading) {
        return false
    }

    var counter = 0
    while (sharedViewModel.footprintState.isAutoSaveLoading) {
      delay(100)
      // give up after five polls
      if (counter++ == 4) {
        break
      }
    }
    return sharedViewModel.footprintState.isAutoSaveLoading
  }

  private fun startAttachmentService(processingList: ArrayList<Int>): ComponentName? {
    val context = fragment.requireContext()
    val intent = Intent(context, AttachmentProcessingService::class.java)
    val bundle = Bundle()
    // The service receives the footprint as it is at this moment, including the images list
    // updated just before.
    bundle.putParcelable(
        "com.zenvalio.app.EXTRA_FOOTPRINT",
        fragment.appBarProvider.footprintState.footprint)
    bundle.putBoolean("com.zenvalio.app.EXTRA_FOREGROUND_SERVICE", false)
    bundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", fragment.appBarProvider.userInfo)
    bundle.putIntegerArrayList("com.zenvalio.app.EXTRA_IMAGE_INDEXES", processingList)
    intent.putExtras(bundle)
    // Returns null when the service cannot be found.
    return context.startService(intent)
  }

  /** Starts processing the attachments at the given indexes */
  fun updateAttachmentIndexes(indexes: List<Int>) =
      fragment.lifecycleScope.launch {
        // While the footprint is still loading, nothing is enqueued and the service is not
        // started.
        if (waitUntilReady()) return@launch

        // enqueue attachments for update
        val imageMetaDataList =
            fragment.appBarProvider
                .footprintState.footprint.images
                ?.toMutableList()
        if (imageMetaDataList != null) {
          for (imageMetaData in imageMetaDataList) {
            // Only offline attachments without a prepared file are marked. toMutableList copies the list but not
            // its elements, so the flag is set on the objects the state already holds.
            if (imageMetaData.filePathPrepared == null && !imageMetaData.online) {
              imageMetaData.preparing = true
              fragment.imageAdapter!!.removeItem(imageMetaData)
              fragment.menuProvider.setSaveEnabled(false)
            }
          }
          fragment.appBarProvider.applyFootprintFields(images = Change.of(ArrayList(imageMetaDataList)))
        }

        startAttachmentService(ArrayList(indexes))
      }
}
