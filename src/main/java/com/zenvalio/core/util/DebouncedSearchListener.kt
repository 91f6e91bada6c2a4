package com.zenvalio.core.util

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * DebouncedSearchListener - Debounces search input with lifecycle-aware coroutines
 *
 * Features:
 * - 500ms default debounce delay
 * - Immediate search on submit (bypasses debounce)
 * - Cancels previous pending search
 * - Lifecycle-aware cleanup
 */
class DebouncedSearchListener(
    lifecycle: Lifecycle,
    private val delayMs: Long = 500L,
    private val filter: (String?) -> String? = { it },  // Optional query transformation
    private val trigger: (query: String) -> Unit
) : SearchView.OnQueryTextListener {

    private val lifecycleScope = lifecycle.coroutineScope
    private var searchJob: Job? = null

    override fun onQueryTextSubmit(query: String?): Boolean {
        val mapped = filter(query)
        scheduleSearch(mapped, immediate = true)  // Search immediately on submit
        // Returning false leaves the SearchView's default submit handling in place.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val mapped = filter(newText)
        scheduleSearch(mapped, immediate = false)  // Debounced search on typing
        return false
    }

    private fun scheduleSearch(query: String?, immediate: Boolean = false) {
        // Cancel any pending search
        searchJob?.cancel()

        // Launched in the lifecycle's scope, so a pending search is cancelled when the lifecycle
        // is destroyed.
        searchJob = lifecycleScope.launch {
            // A query that filter maps to null still cancels the pending search but triggers
            // nothing.
            if (query != null) {
                // Only delay for non-immediate searches (typing)
                if (!immediate) delay(delayMs)
                trigger(query)
            }
        }
    }
}
