package app.settings

import com.zenvalio.core.datamodel.UserInfo

/**
 * Routes to the account settings.
 */
sealed interface SettingsDestination {
    /** Editing the profile of [user]. */
    class EditProfile(val user: UserInfo) : SettingsDestination
}
