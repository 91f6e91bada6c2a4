/*
 * Turns the callback-based footprint request into a suspending call that returns the trip, all its
 * coordinates and the requested footprint. On success the response is parsed in order: the map,
 * then its coordinates, then a lookup of the requested id among them. Any parsing exception and
 * any API error resume the caller with an exception, so fetchTrip either returns a full result or
 * throws.
 */
package com.zenvalio.features.placeMap.view

import app.api.ApiFailure
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.Map
import app.footprint4.CoordinateToFootprint
import kotlinx.coroutines.suspendCancellableCoroutine
import app.api2.JsonResponseCallback
import app.api2.ZenvaLioApi
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TripLoader(private val networkManager: ZenvaLioApi) {
    data class TripWithSelectedFootprint(
        val trip: Map,
        val selectedFootprint: Footprint,
        val footprintCoordinates: List<FootprintCoordinate>
    )

    suspend fun fetchTrip(footprintId: String): TripWithSelectedFootprint =
        suspendCancellableCoroutine { continuation ->
            networkManager.requestFootprint(
                footprintId,
                object : JsonResponseCallback {
                    // A missing "map" or "coordinates" key makes getJSONObject or getJSONArray
                    // throw, and the caller then gets that exception.
                    override fun onSuccess(responseJson: JSONObject?) {
                        try {
                            val trip = parseMap(responseJson)
                            val coordinates = parseCoordinates(responseJson, trip)
                            val selectedFootprint = findFootprint(coordinates, footprintId)
                            continuation.resume(TripWithSelectedFootprint(trip, selectedFootprint, coordinates))
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    }

                    override fun onError(error: String) {
                        "Error loading coordinates: $error"
                        // The error message is wrapped in ApiFailure.IOError, so callers see one
                        // failure type for network errors.
                        continuation.resumeWithException(ApiFailure.IOError(Exception(error)))
                    }
                }
            )

            // Nothing to clean up on cancellation
            continuation.invokeOnCancellation { }
        }

    /**
     * With a null response, Map is built from null.
     */
    private fun parseMap(json: JSONObject?): Map = Map(json?.getJSONObject("map"))

    private fun parseCoordinates(mapJson: JSONObject?, trip: Map): List<FootprintCoordinate> {
        val coordinatesArray = mapJson?.getJSONArray("coordinates")
        val coordinates = mutableListOf<FootprintCoordinate>()

        // A null response gives zero iterations and an empty list.
        for (i in 0 until (coordinatesArray?.length() ?: 0)) {
            val coordinateJson = coordinatesArray?.getJSONObject(i)
            // Each coordinate is tagged with the trip's userId and id.
            coordinates.add(FootprintCoordinate(coordinateJson, trip.userId, trip.id, null))
        }

        return coordinates
    }

    /**
     * Example: coordinates with ids "a" and "b" and a request for "c" produce a new unplanned
     * Footprint whose localId is "c"; a request for "a" converts the first coordinate whose
     * footprintId is "a".
     */
    private fun findFootprint(coordinates: List<FootprintCoordinate>, footprintId: String): Footprint {
        val coordinate = coordinates.find { it.footprintId == footprintId }
            ?: return Footprint().apply {
                localId = footprintId
                planned = false
            }
        return CoordinateToFootprint().convert(coordinate)
    }
}
