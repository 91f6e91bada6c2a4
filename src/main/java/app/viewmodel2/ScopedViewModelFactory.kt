/*
 * Creates view models through a Koin scope. create ignores the requested class and resolves the
 * stored kClass with the stored qualifier. The parameters it passes combine the caller's parameter
 * definition with the CreationExtras.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass
import viewmodel.extras.ExtrasScopedProvider

class ScopedViewModelFactory(
    private val kClass: KClass<out ViewModel>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parametersFactory: ParametersDefinition?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The scope resolves the view model with the caller's parameters plus the creation extras.
        val parameters = ExtrasScopedProvider(parametersFactory, extras)

        // The lambda returns the holder built above each time Koin calls it.
        return scope.get(
            clazz = kClass,
            qualifier = qualifier,
            parameters = { parameters }
        )
    }
}
