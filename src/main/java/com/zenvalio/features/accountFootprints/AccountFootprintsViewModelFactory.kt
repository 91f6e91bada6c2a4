package com.zenvalio.features.accountFootprints

import android.app.Application
import app.talravan.RandomIdBase
import app.talravan.SharedArgsViewModel

/**
 * Holds the AccountFootprintsComponent shared under id until release is called.
 */
class AccountFootprintsViewModelFactory constructor(id: String, application: Application) : SharedArgsViewModel<AccountFootprintsViewModelFactory.AccountFootprintsComponent>(
    application, AccountFootprintsComponent::class.java, id) {

    abstract class AccountFootprintsComponent : RandomIdBase()
}
