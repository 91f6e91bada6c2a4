package app.account.map

/**
 * The two sections of the profile's bottom sheet: the traveller's profile and trips, and the
 * travel statistics.
 */
enum class AccountBottomTab {
    PROFILE,
    STATISTICS,
}
