/*
 * A ViewModel factory that runs the initializer whose class equals the requested class exactly,
 * passing it the given extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(vararg initializers: Initializer) : ViewModelProvider.Factory {
    private val initializers: Array<out Initializer> = initializers
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var vm: ViewModel? = null
        // The loop doesn't stop at the first match: with duplicate classes, every matching
        // initializer runs and the last result wins.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                vm = initializer.initializer(extras) as? ViewModel
            }
        }
        // Also thrown when the last matching initializer returns something that is not a
        // ViewModel.
        if (vm == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        return vm as T
    }
}
