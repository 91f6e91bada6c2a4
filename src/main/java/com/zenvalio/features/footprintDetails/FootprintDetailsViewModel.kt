/*
 * Supplies a details screen's shared arguments from a Koin scope keyed by navArgsId, so holders
 * built with the same id reach the same scope. args is resolved once from the scope's
 * FootprintDetailsSharedArgsFactory. onCleared clears those arguments and then closes the scope.
 */
package com.zenvalio.features.footprintDetails

import di.footprintDetailsScope
import app.map.MapStateHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent

class FootprintDetailsViewModel(
    private val navArgsId: String
) : MapStateHolder() {

    /**
     * getOrCreateScope returns the scope already open for this id, if there is one.
     */
    private val scope = KoinJavaComponent.getKoin().getOrCreateScope(navArgsId, footprintDetailsScope)

    private fun createArgs(): FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs {
        val navParams = { navArgsParameters() }
        return scope.get<FootprintDetailsSharedArgsFactory>(null, navParams).args
    }

    val args: FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs by lazy { createArgs() }

    private fun navArgsParameters(): ParametersHolder {
        return parametersOf(navArgsId)
    }

    override fun onCleared() {
        super.onCleared()

        val navParams = { lifecycleParameters() }
        // The arguments are cleared before the scope closes, while the factory can still be
        // resolved from it.
        scope.get<FootprintDetailsSharedArgsFactory>(null, navParams).clearArgs()
        scope.close()
    }

    private fun lifecycleParameters(): ParametersHolder {
        return parametersOf(navArgsId)
    }
}
