package app.trip.remote

import app.user.model.UserResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A trip as the server sends it. Only id is required. The flags route, count_days,
 * comments_disabled, current and bookmarked arrive as numbers (1 is set); the stats as text.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.trip.data.remote.models.TripResponse")
data class TripResponse(
    val id: String,
    val users: List<UserResponse>? = null,
    val name: String? = null,
    val subline: String? = null,
    val description: String? = null,
    @SerialName("description_default") val descriptionDefault: String? = null,
    @SerialName("sort_date") val sortDate: String? = null,
    @SerialName("date_range") val dateRange: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    val privacy: String? = null,
    val sort: String? = null,
    @SerialName("stats_footprints") val statsFootprints: String? = null,
    @SerialName("stats_countries") val statsCountries: String? = null,
    @SerialName("stats_days") val statsDays: String? = null,
    @SerialName("stats_photos") val statsPhotos: String? = null,
    @SerialName("stats_videos") val statsVideos: String? = null,
    @SerialName("stats_distance") val statsDistance: String? = null,
    @SerialName("stats_distance_unit") val statsDistanceUnit: String? = null,
    @SerialName("stats_flags") val statsFlags: String? = null,
    @SerialName("stats_transport") val statsTransport: JsonElement? = null,
    val picture: String? = null,
    @SerialName("private_link_secret") val privateLinkSecret: String? = null,
    val route: Int? = null,
    @SerialName("count_days") val countDays: Int? = null,
    @SerialName("comments_disabled") val commentsDisabled: Int? = null,
    val current: Int? = null,
    val bookmarked: Int? = null,
    val archived: Boolean? = null,
    @SerialName("footprints_total") val footprintsTotal: Int? = null,
    @SerialName("category_string") val categoryString: String? = null,
    @SerialName("tracker_delay_days") val trackerDelayDays: Int? = null,
    @SerialName("tracker_no_delay_cf") val trackerNoDelayCf: Boolean? = null,
)
