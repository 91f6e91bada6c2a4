package sharing

import app.footprint.model2.FootprintModel
import trip.domain.model.TripModel

/**
 * Builds the text a share video goes out with: the footprint's name when a footprint is shared,
 * else the trip's name. Null when neither is given or named.
 */
class ShareBuilder(
    private val footprint: FootprintModel?,
    private val trip: TripModel?,
) {
    fun build(): String? = footprint?.name ?: trip?.name
}
