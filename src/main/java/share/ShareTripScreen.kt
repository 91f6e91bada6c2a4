package share

/**
 * Routes to sharing a trip.
 */
sealed interface ShareTripScreen {
    /** The share sheet of the trip with [tripId]. */
    class TripCardActions(val tripId: String?) : ShareTripScreen
}
