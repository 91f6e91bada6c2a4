package app.ui.footprint

import com.zenvalio.core.datamodel.Map

/**
 * A trip the editor's spinner offers; the chosen one is kept in the editor state.
 */
sealed class TripSelection {

    /** One of the user's trips, shown under its name. */
    data class TripOption(val map: Map) : TripSelection() {
        val label: String
            get() = map.name ?: ""
    }
}
