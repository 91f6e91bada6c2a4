/*
 * Keeps one observable state for a trip calendar and moves it through loading to success or error
 * on each refresh. A successful load is mapped twice: into stored rows by toDetails, and into the
 * published model by the response-based toModel. On failure the rows are read back and mapped by
 * the details-based toModel, so both paths publish the same model type.
 */
package app.trip.repository

import app.api.ApiFailure
import app.api.Resource
import app.calendar.Tokenizer
import app.tripcalendar.TripCalendarResponse
import app.mapping.FootprintRecordFromDtoMapper
import app.mapping.FootprintRecordMapper
import app.trip.TripLoader
import app.trip.calendar.TripCalendarModel
import app.util.StringListParser
import calendartrip.CalendarTrip
import calendartrip.CalendarTripDetails
import footprint.entity.FootprintEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import trip.mapping.RouteMapper
import trip.mapping.TripMapper
import trip.mapping.TripToEntityMapper

/**
 * A trip's calendar: refreshTrip loads it from the server and keeps it in the calendar tables;
 * tripFlow reports the load and its result. When the server can't be reached, the stored copy is
 * reported with the error.
 */
class TripCalendarRepository(
    private val tripLoader: TripLoader,
    private val calendarTripDao: Tokenizer,
) {
    /**
     * Starts as Empty until the first refresh. As a StateFlow it hands its latest value to each
     * new collector and does not re-emit a value equal to the current one.
     */
    private val state = MutableStateFlow<Resource<TripCalendarModel>>(Resource.Empty())

    fun tripFlow(): Flow<Resource<TripCalendarModel>> = state

    suspend fun refreshTrip(tripId: String) {
        // Carries over the data the previous state held, so a screen can keep showing it while the
        // load runs.
        state.value = Resource.Loading(state.value.data)
        // On success the rows are saved before Success is published, so a later failed refresh can
        // read this copy back. On failure, a throwable that is not an ApiFailure is wrapped in
        // UnknownError.
        tripLoader.loadTrip(tripId).fold(
            onSuccess = { response ->
                calendarTripDao.saveCalendarTrip(toDetails(tripId, response))
                state.value = Resource.Success(toModel(tripId, response))
            },
            onFailure = { error ->
                val stored = calendarTripDao.getCalendarTrip(tripId)?.let { toModel(it) }
                state.value = Resource.Error(error as? ApiFailure ?: ApiFailure.UnknownError(error), stored)
            }
        )
    }

    /**
     * Unlike the stored-copy path, no footprint is filtered out here.
     */
    private fun toModel(tripId: String, response: TripCalendarResponse) = TripCalendarModel(
        id = tripId,
        trip = RouteMapper().map(response.trip),
        calendarStartDate = response.calendarStartDate,
        tripEndDate = response.calendarEndDate,
        footprints = response.footprints.map { FootprintRecordFromDtoMapper().map(it) },
    )

    /**
     * Footprints stored without a local date are dropped, and a users value that parses to null
     * gives the mapper an empty list.
     */
    private fun toModel(details: CalendarTripDetails) = TripCalendarModel(
        id = details.calendarTrip.calendarTripId,
        trip = TripMapper(StringListParser.parse(details.trip.users).orEmpty()).map(details.trip),
        calendarStartDate = details.calendarTrip.calendarStartDate,
        tripEndDate = details.calendarTrip.calendarEndDate,
        footprints = details.footprints
            .filter { it.dateLocal != null }
            .map { FootprintRecordMapper().map(it) },
    )

    /**
     * calendarTripId is the id the refresh was asked for, and refreshTrip reads the copy back with
     * that same id. The trip's own id and each footprint's tripId come from response.trip.id.
     */
    private fun toDetails(tripId: String, response: TripCalendarResponse) = CalendarTripDetails(
        calendarTrip = CalendarTrip(
            calendarTripId = tripId,
            tripId = response.trip.id,
            calendarStartDate = response.calendarStartDate,
            calendarEndDate = response.calendarEndDate,
        ),
        trip = TripToEntityMapper().map(RouteMapper().map(response.trip)),
        footprints = response.footprints.map {
            FootprintEntity(
                footprintId = it.id,
                dateLocal = it.dateLocal,
                name = it.name,
                ixsatia = it.ixsatia,
                isPlanned = it.planned,
                tripId = response.trip.id,
            )
        },
    )
}
