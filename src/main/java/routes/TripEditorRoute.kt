package routes

import com.zenvalio.core.datamodel.Map

/**
 * Routes to the steps that edit a trip.
 */
sealed interface TripEditorRoute {
    /** The next step of editing [trip]. */
    class Edit(val trip: Map) : TripEditorRoute
}
