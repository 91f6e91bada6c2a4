package user.model

/**
 * A user's map settings.
 */
data class UserSettingsModel(
    val userId: String,
    val shouldPlotPolylines: Boolean,
)
