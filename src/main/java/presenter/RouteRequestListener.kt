package presenter

import android.os.Bundle

/**
 * Receives the answers to the route editor's server requests (see [EditRoutePresenter]).
 * Request types: 291 route load, 360 transport change, 361 move, 362 delete, 363 add waypoints,
 * 365 auto route.
 */
interface RouteRequestListener {

    /** The request failed; [message] is the text to show. */
    fun onRequestFailed(requestType: Int, metaData: Bundle, message: String)

    /** The request succeeded; [metaData] carries the parsed response. */
    fun onRequestSucceeded(requestType: Int, metaData: Bundle)

    /** The session token was refused; the listener refreshes or ends the session. */
    fun onRefresh()
}
