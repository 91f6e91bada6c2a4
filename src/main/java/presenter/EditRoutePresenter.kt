package presenter

import android.content.Context
import android.os.Bundle
import app.api2.PremiumCallback
import app.api2.ZenvaLioApi
import com.zenvalio.core.datamodel.Waypoint

/**
 * Sends the route editor's requests through [ZenvaLioApi] and hands the answers to [listener].
 *
 * Answers that arrive while the screen is paused are held and delivered, in order, on
 * [onResume]; after [onDestroy] answers are dropped.
 */
class EditRoutePresenter(
    context: Context,
    private val listener: RouteRequestListener,
) : PremiumCallback {

    private val api = ZenvaLioApi(context.applicationContext, this)
    private val pending = ArrayList<(RouteRequestListener) -> Unit>()
    private var isResumed = false
    private var isDestroyed = false

    fun isOnline(): Boolean = api.isNetworkAvailable()

    /** Loads the raw waypoints of one part of the trip's route (request 291). */
    fun loadRoute(mapId: String?, planned: Boolean, part: Int) {
        api.requestRawCoordinates(mapId, planned, part)
    }

    /** Asks for route suggestions between two waypoints (request 365). */
    fun requestAutoRoutes(from: Waypoint?, to: Waypoint?) {
        if (from == null || to == null) {
            deliver { it.onRequestFailed(365, Bundle(), "") }
            return
        }
        api.autoRoute(from, to)
    }

    /** Moves a saved waypoint (request 361). */
    fun moveWaypoint(id: Long, latitude: Double, longitude: Double) {
        api.moveRouteWaypoint(id, latitude, longitude)
    }

    /**
     * Adds waypoints between [from] and [until] (-1: no neighbour on that side): one at the
     * coordinates, or the points of the encoded [route] (request 363).
     */
    fun addWaypoints(
        latitude: Double?,
        longitude: Double?,
        route: String?,
        transportCode: String?,
        from: Long,
        until: Long,
    ) {
        api.addRouteWaypoint(latitude, longitude, route, transportCode, from, until)
    }

    /**
     * Sets [transportCode] from [firstId] to [lastId]; the range from [firstResetId] to
     * [lastResetId] goes back to its own transport (request 360).
     */
    fun changeTransport(firstId: Long, lastId: Long, transportCode: String?, firstResetId: Long?, lastResetId: Long?) {
        api.changeRouteTransport(firstId, lastId, transportCode, firstResetId, lastResetId)
    }

    /** Deletes one waypoint, or the range up to [untilId] (request 362). */
    fun deleteWaypoints(id: Long, untilId: Long?) {
        api.deleteRouteWaypoint(id, untilId)
    }

    fun onResume() {
        isResumed = true
        val held = ArrayList(pending)
        pending.clear()
        held.forEach { it(listener) }
    }

    fun onPause() {
        isResumed = false
    }

    fun onDestroy() {
        isDestroyed = true
        pending.clear()
        api.cancelAll()
    }

    private fun deliver(action: (RouteRequestListener) -> Unit) {
        when {
            isDestroyed -> Unit
            isResumed -> action(listener)
            else -> pending.add(action)
        }
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        deliver { it.onRequestSucceeded(requestType, metaData) }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        deliver { it.onRequestFailed(requestType, metaData, message) }
    }

    override fun onRefresh() {
        deliver { it.onRefresh() }
    }
}
