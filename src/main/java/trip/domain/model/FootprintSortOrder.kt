package trip.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The order of a trip's footprints by date; value is the text the server and the legacy trip
 * model use.
 */
@Serializable
enum class FootprintSortOrder(val value: String) {
    @SerialName("ASC") ASC("ASC"),
    @SerialName("DESC") DESC("DESC"),
}
