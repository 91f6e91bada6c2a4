/*
 * Holds the arguments a direct chat opens with, a UserInfo and the openKeyboard flag, in a
 * SharedArgsViewModel created with an id and the Application.
 */
package com.zenvalio.features.directChat

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

class DirectDataSharedViewModel(id: String, application: Application) :
    SharedArgsViewModel<DirectDataSharedViewModel.DirectDataSharedArgs>(application, DirectDataSharedArgs::class.java, id) {

    data class DirectDataSharedArgs(
        val user: UserInfo,
        val openKeyboard: Boolean
    ) : RandomIdBase()

}
