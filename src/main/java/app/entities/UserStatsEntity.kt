/*
 * Pairs an optional stats JSON string with optional country codes.
 */
package app.entities

data class UserStatsEntity(
    val id: String,
    val statsJson: String?,
    val countryCodes: List<String>?
) {
    companion object
}
