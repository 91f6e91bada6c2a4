/*
 * Holds the media type for a visual media picker, image-only by default; the Builder keeps its own
 * value and copies it onto a new MediaConfig in build.
 */
package media

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType as MediaType

class MediaConfig {
    var mediaType: MediaType = ImageOnly

  class Builder {
    private var mediaType: MediaType = ImageOnly

    fun setMediaType(mediaType: MediaType) = this.also {
      this.mediaType = mediaType
    }

    fun build() = MediaConfig().also { mediaConfig ->
      mediaConfig.mediaType = this.mediaType
    }
  }
}
