/*
 * Tracks view models by tag so all of them can be reached together.
 */
package com.zenvalio.app.sharedViewModel

import androidx.lifecycle.ViewModel

class SharedViewModelRegistry {
    private val viewModels = mutableMapOf<String, ViewModel>()

    /**
     * Live view of the map's values, not a copy.
     */
    val allViewModels: Collection<ViewModel>
        get() = viewModels.values

    fun registerViewModel(tag: String, viewModel: ViewModel) {
        // Reusing a tag replaces the earlier entry.
        viewModels[tag] = viewModel
    }

    fun unregisterViewModel(tag: String) {
        viewModels.remove(tag)
    }
}
