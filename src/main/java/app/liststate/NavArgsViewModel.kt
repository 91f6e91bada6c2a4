package app.liststate

import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.java.KoinJavaComponent
import kotlin.reflect.KClass

/**
 * Ties a list ViewModel to a Koin scope keyed by navArgsId. From that scope it resolves a shared
 * arguments holder of viewModelClass, and onCleared releases both.
 */
abstract class NavArgsViewModel(
    private val navArgsId: String,
    private val scopeQualifier: Qualifier,
    private val viewModelClass: KClass<*>
) : ListStateViewModel() {

    private val scope: Scope = KoinJavaComponent.getKoin().getOrCreateScope(
        navArgsId,
        scopeQualifier
    )

    /**
     * The holder is created with navArgsId as its parameter.
     */
    private val lazyViewModel: SharedArgsViewModel<*> = scope.get<SharedArgsViewModel<*>>(viewModelClass) {
        parametersOf(navArgsId)
    }

    override fun onCleared() {
        super.onCleared()
        // Args are cleared before the scope closes, while the holder is still reachable.
        lazyViewModel.clearArgs()
        scope.close()
    }

    fun getViewModel(): RandomIdBase {
        // Throws ClassCastException if the args are not a RandomIdBase.
        return lazyViewModel.args as RandomIdBase
    }
}
