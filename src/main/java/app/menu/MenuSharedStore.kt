/*
 * Holds the menu's shared arguments, a UserInfo, as a SharedArgsViewModel keyed by the given id.
 */
package app.menu

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

class MenuSharedStore(
    id: String,
    application: Application
) : SharedArgsViewModel<MenuSharedStore.MenuSharedArgs>(application, MenuSharedStore.MenuSharedArgs::class.java, id) {
    data class MenuSharedArgs(
        val user: UserInfo
    ) : RandomIdBase()
}
