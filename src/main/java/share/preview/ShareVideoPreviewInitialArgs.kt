package share.preview

import app.footprint.mapping.FootprintDtoMapper
import app.footprint4.FootprintToFullModel
import app.sharedsaved.RandomIdBase
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import sharing.ShareBuilder

/**
 * At least one of footprint or trip must be non-null, and the builder must return a message, or
 * construction or buildShareUrl fails.
 */
class ShareVideoPreviewInitialArgs(
    private val footprint: Footprint?,
    private val trip: Map?,
    /**
     * Full path to the video file.
     */
    private val videoFilePath: String
): RandomIdBase() {
    /**
     * Builds the message for sharing from the footprint or the trip.
     */
    private val shareBuilder = ShareBuilder(
        footprint = footprint?.let { map ->
            FootprintToFullModel().convert(map)
        },
        trip = trip?.let { map ->
            FootprintDtoMapper()
                .toModel(map)
        }
    )

    /**
     * The message which is intended for sharing to other apps.
     */
    private val shareMessage: String = shareBuilder.build()!!


    /**
     * The deeplink directly to the item being shared.
     */
    fun buildShareUrl() = footprint
            ?.let { "https://travel-app.example/${it.userId}/footprint/${it.localId}" }
        ?: "https://travel-app.example/${trip!!.userId}/trip/${trip!!.id}"


    /**
     * The message which is intended for sharing to other apps.
     */
    fun getShareMessage() = shareMessage

    /**
     * Footprint takes precedence, so when both are set the footprint event name is reported.
     */
    fun getShareEventName() = if (footprint != null) "share_story" else "share_trip_story"

    /**
     * Full path to the video file.
     */
    fun getVideoFilePath() = videoFilePath

    /**
     * Only the constructor values are compared; shareBuilder and shareMessage are derived from
     * them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareVideoPreviewInitialArgs) return false
        if (footprint != other.footprint) return false
        if (trip != other.trip) return false
        if (videoFilePath != other.videoFilePath) return false
        return true
    }

    /**
     * Null footprint or trip hashes to 0, so the result matches equals for every null combination.
     */
    override fun hashCode(): Int {
        var result = footprint?.hashCode() ?: 0
        result = 31 * result + (trip?.hashCode() ?: 0)
        result = 31 * result + videoFilePath.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShareVideoPreviewInitialArgs(footprint=$footprint, trip=$trip, videoFilePath=$videoFilePath)"
    }
}
