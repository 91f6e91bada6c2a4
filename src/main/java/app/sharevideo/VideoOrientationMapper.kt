/*
 * Maps each VideoPageOrientation to its same-named PageOrientation; with no else branch, any new
 * value needs a case here.
 */
package app.sharevideo

import app.video.VideoPageOrientation
import app.videooptions.PageOrientation

class VideoOrientationMapper {
  fun map(from: VideoPageOrientation) = when (from) {
    VideoPageOrientation.LANDSCAPE -> PageOrientation.LANDSCAPE

    VideoPageOrientation.PORTRAIT -> PageOrientation.PORTRAIT
  }
}
