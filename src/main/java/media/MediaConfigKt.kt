/*
 * Builds a MediaConfig with the given media type through MediaConfig.Builder.
 */
package media

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType as MediaType

fun create(mediaType: MediaType): MediaConfig {
  return MediaConfig.Builder()
    .setMediaType(mediaType)
    .build()
}
