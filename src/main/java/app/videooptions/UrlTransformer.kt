package app.videooptions

import android.net.Uri
import app.api.BaseUrlConfig
import app.footprint.model2.FootprintModel
import org.koin.mp.KoinPlatformTools
import trip.domain.model.TripModel

/**
 * The options of a share video of a footprint or a trip, and the server URL that renders it.
 */
data class UrlTransformer(
    val hideFootprints: Boolean,
    val preloadMap: Boolean,
    val hideIntro: Boolean,
    val hideLogo: Boolean,
    val orientation: PageOrientation,
    val footprint: FootprintModel?,
    val trip: TripModel?,
) {
    /**
     * Hiding footprints only applies to a trip video.
     */
    val isRowShown: Boolean
        get() = trip != null

    /**
     * Seconds the render is expected to take, shown while the video is being made: a trip video
     * takes longer than a footprint video.
     */
    val duration: Int
        get() = if (trip != null) TRIP_VIDEO_SECONDS else FOOTPRINT_VIDEO_SECONDS

    /**
     * The video URL on the server's base URL, with the options and the user's access token as
     * query parameters.
     */
    fun transform(accessToken: String): String {
        val baseUrl = KoinPlatformTools.defaultContext().get().get<BaseUrlConfig>().baseUrl
        val builder = Uri.parse(baseUrl.trimEnd('/')).buildUpon().appendPath("video")
        trip?.let { builder.appendQueryParameter("trip", it.id) }
        footprint?.let { builder.appendQueryParameter("footprint", it.id) }
        return builder
            .appendQueryParameter("hide_footprints", hideFootprints.flag())
            .appendQueryParameter("preload_map", preloadMap.flag())
            .appendQueryParameter("hide_intro", hideIntro.flag())
            .appendQueryParameter("hide_logo", hideLogo.flag())
            .appendQueryParameter("orientation", orientation.value)
            .appendQueryParameter("access_token", accessToken)
            .build()
            .toString()
    }

    private fun Boolean.flag() = if (this) "1" else "0"

    private companion object {
        const val FOOTPRINT_VIDEO_SECONDS = 30
        const val TRIP_VIDEO_SECONDS = 60
    }
}
