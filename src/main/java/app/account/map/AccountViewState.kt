/*
 * Immutable snapshot of the account screen's UI state, replaced as a whole through
 * updateAccountState. Only user is required; every flag starts false and cursor starts null.
 */
package app.account.map

import android.database.Cursor
import com.zenvalio.core.datamodel.UserInfo

data class AccountViewState(
    val user : UserInfo,
    val forceHideFollowerAcceptContainer: Boolean = false,
    val showUserImageLoader: Boolean = false,
    val followRequested: Boolean = false,
    val showNoConnectionView: Boolean = false,
    val initialLoadComplete: Boolean = false,
    val dataLoadedFromNetwork: Boolean = false,
    val cursor: Cursor? = null,
    val isContinuousEarthRotationCancelled: Boolean = false,
    val requestInProgress: Boolean = false
)
