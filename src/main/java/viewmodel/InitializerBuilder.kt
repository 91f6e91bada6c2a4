/*
 * Collects class-to-lambda initializers in the order they are added. build turns them into an
 * InitializerViewModelFactory from a copied array, so later additions don't reach factories
 * already built.
 */
package viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = mutableListOf<Initializer>()

    fun addInitializer(clazz: KClass<*>, initializer: (CreationExtras) -> Any) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
