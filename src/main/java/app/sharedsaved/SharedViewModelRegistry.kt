/*
 * Keeps ViewModels by tag; registering an existing tag replaces the earlier entry, and viewModels
 * reads the map's current values.
 */
package app.sharedsaved

import androidx.lifecycle.ViewModel

class SharedViewModelRegistry {

    private val viewModelMap = mutableMapOf<String, ViewModel>()

    val viewModels: Collection<ViewModel>
        get() = viewModelMap.values

    fun register(tag: String, viewModel: ViewModel) {
        viewModelMap[tag] = viewModel
    }

    fun unregister(tag: String) {
        viewModelMap.remove(tag)
    }

}
