/*
 * Fetches or creates a ViewModel of a given class in a ViewModelStore through a
 * ScopedViewModelFactory built from the Koin scope, qualifier and parameters, keyed by buildKey
 * or, when that yields null, by the provider's default class-based key.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.viewmodel2.ScopedViewModelFactory
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

fun buildKey(qualifier: Qualifier?, key: String?, name: String?): String? {
    // An explicit key wins over the qualifier; with neither, null is returned.
    return key ?: qualifier?.let {
        // Qualifier value "q" and name "app.Foo" give "q_app.Foo"; a null name gives just "q".
        val post = if (name == null) "" else "_$name"
        "${qualifier.value}$post"
    }
}

fun <T : ViewModel> createViewModel(
        vmClass: KClass<T>,
        viewModelStore: ViewModelStore,
        key: String? = null,
        extras: CreationExtras,
        qualifier: Qualifier? = null,
        scope: Scope,
        parametersFactory: ParametersDefinition? = null
): T {
    val javaClass = vmClass.java
    val factory = ScopedViewModelFactory(vmClass, scope, qualifier, parametersFactory)
    val provider = ViewModelProvider(viewModelStore, factory, extras)

    return buildKey(qualifier, key, javaClass.canonicalName)?.let {
        provider.get(it, javaClass)
    } ?: provider.get(javaClass)
}
