package app.location

/**
 * Asks for the device's current position; the answer goes to whoever the requester reports to.
 */
interface LocationRequester {
    fun requestCurrentLocation()
}
