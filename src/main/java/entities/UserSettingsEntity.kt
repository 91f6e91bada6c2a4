/*
 * Per-user polyline plotting flag; the empty companion can host extension functions.
 */
package entities

data class UserSettingsEntity(
    val userId: String,
    val shouldPlotPolylines: Boolean
) {
    companion object
}
