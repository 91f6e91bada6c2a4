package app.video

/**
 * The page orientation a user picks for a share video.
 */
enum class VideoPageOrientation {
    PORTRAIT,
    LANDSCAPE
}
