package app.share.model

import androidx.annotation.StringRes
import com.zenvalio.R

/**
 * What is being shared through a private link; title is the heading of the private-link dialog.
 */
enum class ReferrerAction(@StringRes val title: Int) {
    FOOTPRINT(R.string.share_private_link_footprint_title),
    TRIP(R.string.share_private_link_trip_title)
}
