package app.videooptions

/**
 * The page orientation a share video is rendered in; [value] is how the video URL names it.
 */
enum class PageOrientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape")
}
