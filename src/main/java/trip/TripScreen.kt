package trip

import com.zenvalio.core.datamodel.Map

/**
 * Routes to the trip screen.
 */
sealed interface TripScreen {
    /** The trip screen of [trip], in place of the current screen. */
    class TripTarget(val trip: Map) : TripScreen
}
