package media

import picker.MediaPicker.MediaType
import picker.MediaPicker.MediaTypes

class MediaConfig {
    var mediaType: MediaType = MediaTypes.PHOTO

  class Builder {
    private var mediaType: MediaType = MediaTypes.PHOTO

    fun setMediaType(mediaType: MediaType) = this.also {
      this.mediaType = mediaType
    }

    /**
     * Starts from PHOTO, so build() without setMediaType yields a photo config.
     */
    fun build() = MediaConfig().also { mediaConfig ->
      mediaConfig.mediaType = this.mediaType
    }
  }
}
