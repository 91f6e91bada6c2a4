/*
 * Holds the footprint and map that a video is made for, and combines them with the user's chosen
 * options to build the URL inputs or the preview screen's args. Equality and hashing use only the
 * footprint and trip, not the id from RandomIdBase.
 */
package app.sharevideo

import app.footprint.mapping.FootprintDtoMapper
import app.footprint4.FootprintToFullModel
import app.sharedsaved.RandomIdBase
import app.videooptions.PageOrientation
import app.videooptions.UrlTransformer
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import share.preview.ShareVideoPreviewInitialArgs

class ShareVideoSettingsArgs(
    private val footprint: Footprint?,
    private val trip: Map?,
) : RandomIdBase() {

    /**
     * Copies the four flags and maps the orientation; the footprint and trip are converted to
     * models only when present and are null otherwise. Each call builds new mappers, and the view
     * model calls this on every option read and on every download.
     */
    fun buildVideoOptions(
        videoOptions: ShareVideoSettingsOptions,
    ): UrlTransformer {
        val isHideFootprintsEnabled = videoOptions.isHideFootprintsEnabled
        val isPreloadMapEnabled = videoOptions.isPreloadMapEnabled
        val isHideIntroEnabled = videoOptions.isHideIntroEnabled
        val isHideLogoEnabled = videoOptions.isHideLogoEnabled

        val pageOrientation: PageOrientation =
            VideoOrientationMapper()
                .map(videoOptions.selectedVideoPageOrientation)

        val fpn = footprint?.let {
            FootprintToFullModel().convert(it)
        }

        val tripn = trip?.let {
            FootprintDtoMapper().toModel(it)
        }

        return UrlTransformer(
            hideFootprints = isHideFootprintsEnabled,
            preloadMap = isPreloadMapEnabled,
            hideIntro = isHideIntroEnabled,
            hideLogo = isHideLogoEnabled,
            orientation = pageOrientation,
            footprint = fpn,
            trip = tripn,
        )
    }

    /**
     * Keeps the raw, unconverted footprint and trip and pairs them with the saved video's path.
     */
    fun createDownloadRequest(
        videoFilePath: String,
    ): ShareVideoPreviewInitialArgs {
        return ShareVideoPreviewInitialArgs(
            footprint = footprint,
            trip = trip,
            videoFilePath = videoFilePath,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareVideoSettingsArgs) return false

        if (footprint != other.footprint) return false
        if (trip != other.trip) return false

        return true
    }

    /**
     * Mirrors equals over the same two fields; for example, a null footprint and a trip hashing to
     * 7 gives 31*0+7 = 7.
     */
    override fun hashCode(): Int {
        var result = footprint?.hashCode() ?: 0
        result = 31 * result + (trip?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareVideoSettingsInitialArgs(footprint=$footprint, trip=$trip)"
    }

}
