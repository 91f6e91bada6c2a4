/*
 * Holds mutable expansion and thumbnail-scroll values for each footprint id in memory. Setters
 * create an entry on first use, while reads of unknown ids return defaults without storing them.
 */
package app.footprint.ui

class FootprintViewStateStore {
    private val footprintStates = mutableMapOf<String, ViewState>()

    data class ViewState(
        var textExpanded: Boolean = false,
        var privateTextExpanded: Boolean = false,
        var thumbsExpanded: Boolean = false,
        var thumbsScrollPosition: Int = 0
    ) {
        override fun toString(): String {
            return "FootprintViewState(isTextExpanded=$textExpanded, isTextPrivateExpanded=$privateTextExpanded, areThumbsExpanded=$thumbsExpanded, thumbsScrollPosition=$thumbsScrollPosition)"
        }
    }

    fun getState(footprintId: String): ViewState {
        // The fresh default is not stored, so changes made directly to it are lost.
        return footprintStates[footprintId] ?: ViewState()
    }

    /**
     * Only ever sets a flag to true; collapseAll is the only way to clear it again.
     */
    fun setExpandedState(
        footprintId: String,
        privateText: Boolean
    ) {
        val state = footprintStates.getOrPut(footprintId) { ViewState() }
        if (privateText) {
            state.privateTextExpanded = true
        } else {
            state.textExpanded = true
        }
    }

    fun expandThumbs(footprintId: String) {
        updateThumbsExpanded(footprintId, true)
    }

    fun collapseThumbs(footprintId: String) {
        updateThumbsExpanded(footprintId, false)
    }

    fun setThumbsScrollPosition(
        footprintId: String,
        position: Int
    ) {
        val state = footprintStates.getOrPut(footprintId) { ViewState() }
        state.thumbsScrollPosition = position
    }

    private fun updateThumbsExpanded(
        footprintId: String,
        expanded: Boolean
    ) {
        val state = footprintStates.getOrPut(footprintId) { ViewState() }
        state.thumbsExpanded = expanded
    }

    /**
     * Resets only the two text flags; thumbnail expansion and scroll position are kept.
     */
    fun collapseAll() {
        footprintStates.values.forEach { state ->
            state.textExpanded = false
            state.privateTextExpanded = false
        }
    }
}
