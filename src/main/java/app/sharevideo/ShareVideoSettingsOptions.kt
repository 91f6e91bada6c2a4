/*
 * Immutable set of share-video toggles plus page orientation; every toggle defaults to off,
 * orientation to portrait.
 */
package app.sharevideo

import app.video.VideoPageOrientation

data class ShareVideoSettingsOptions(
  val isHideFootprintsEnabled: Boolean = false,
  val isPreloadMapEnabled: Boolean = false,
  val isHideIntroEnabled: Boolean = false,
  val isHideLogoEnabled: Boolean = false,
  val selectedVideoPageOrientation: VideoPageOrientation = VideoPageOrientation.PORTRAIT,
)
