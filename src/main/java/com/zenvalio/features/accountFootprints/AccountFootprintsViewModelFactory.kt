package com.zenvalio.features.accountFootprints

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

/**
 * Holds the AccountFootprintsComponent shared under id until clearArgs is called.
 */
class AccountFootprintsViewModelFactory constructor(id: String, application: Application) : SharedArgsViewModel<AccountFootprintsViewModelFactory.AccountFootprintsComponent>(
    application, AccountFootprintsViewModelFactory.AccountFootprintsComponent::class.java, id) {

    abstract class AccountFootprintsComponent : RandomIdBase() {
        /** The traveller whose footprints the screen lists. */
        abstract fun getLoggedInUser(): UserInfo?
    }
}
