package app.account.map

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

/**
 * Keeps the profile screen's [AccountArgs] under the given id; AccountMapViewModel reads them.
 */
class TripCardActions(
    id: String,
    application: Application,
) : SharedArgsViewModel<TripCardActions.AccountArgs>(application, AccountArgs::class.java, id) {

    val accountArgs: AccountArgs
        get() = args as AccountArgs

    fun clear() {
        clearArgs()
    }

    /**
     * The user whose profile is shown and the tab it opens on.
     */
    data class AccountArgs(
        val user: UserInfo,
        val tab: AccountBottomTab = AccountBottomTab.PROFILE,
    ) : RandomIdBase()
}
