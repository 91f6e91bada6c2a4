/*
 * Opens a Koin scope named by the navigation id, takes the factory from it and exposes the
 * factory's args as the component when they have the expected type.
 */
package com.zenvalio.features.accountFootprints

import di.accountFootprintsScope
import app.footprint.ui.FootprintListViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.java.KoinJavaComponent.getKoin

class AccountFootprintsViewModel constructor(private val navArgsId: String) : FootprintListViewModel() {
    private val scope: Scope = getKoin().createScope(navArgsId, accountFootprintsScope)

    val component: AccountFootprintsViewModelFactory.AccountFootprintsComponent? =
        scope.get<AccountFootprintsViewModelFactory> { parametersOf(navArgsId) }.args
            /**
             * Because the cast is safe, args of any other type leave the component null.
             */
            as? AccountFootprintsViewModelFactory.AccountFootprintsComponent

    // Releases the shared arguments holder and closes this screen's scope.
    override fun onCleared() {
        super.onCleared()
        scope.get<AccountFootprintsViewModelFactory> { parametersOf(navArgsId) }.clearArgs()
        scope.close()
    }
}
