/*
 * Loads one trip's calendar for a screen and publishes it through LiveData. fetchTrip starts a
 * repository refresh and, at the same time, collects the repository's trip flow, mapping each
 * successful TripCalendarModel into CalendarUiState items. result carries Loading, Success or
 * Error, and loading flags a pending refresh; fetchTrip reads both to skip calls while a load is
 * running. showLoadingSplash shows an empty list for one second before the first fetch.
 */
package app.calendarviewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiFailure
import app.api.Resource
import app.liststate.ListStateViewModel
import app.logging.LogRoot
import app.trip.calendar.CalendarUiState
import app.trip.calendar.TripCalendarModel
import app.trip.mapper.TripCalendarMapper
import app.trip.repository.TripCalendarRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TripCalendarViewModel(
    private val repository: TripCalendarRepository,
    private val tripId: String
) : ListStateViewModel() {

    private val _result = MutableLiveData<Resource<List<CalendarUiState>>>()
    val result: LiveData<Resource<List<CalendarUiState>>> = _result

    private val _loading = MutableLiveData(false)
    val loading :LiveData<Boolean> = _loading

    private val _pending = MutableLiveData(false)
    val pending :LiveData<Boolean> = _pending

    private fun setLoading(loading: Boolean){
        _loading.value = loading
    }

    /**
     * A non-pending load marks progress by putting Loading in result, which replaces the shown
     * list. A pending refresh only raises loading, so the last result stays visible.
     */
    private fun onLoadFinished(isPendingRefresh: Boolean) {
        if (isPendingRefresh) {
            setLoading(true)
        } else {
            setLoading(false)
            _result.value = Resource.Loading()
        }
    }

    fun showLoadingSplash() {
        // init the view models results and loading
        viewModelScope.launch {
            // An empty Success gives observers a list to render during the delay. Because it is
            // not Loading, the guard in fetchTrip lets the first load through.
            _result.value = Resource.Success(emptyList())
            delay(1000) // Simulate splash screen
            fetchTrip() // Start loading data
        }
    }

    fun setPending(pending: Boolean){
        _pending.value = pending
    }

    fun fetchTrip(isPendingRefresh: Boolean = false) {

        // Any exception thrown in the launched coroutine or its children ends the load as an
        // UnknownError and clears the loading flag.
        val exceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogRoot.error(exception.toString(), exception)
                _result.value = Resource.Error(ApiFailure.UnknownError(exception))
                setLoading(false)
            }
        }

        // Wrap in viewModelScope so it cancels automatically when ViewModel is cleared
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {

            // skip when a load is already in progress
            if (_result.value is Resource.Loading) { return@launch }
            // The non-null assertion holds because _loading starts as false. For example, after
            // fetchTrip(true) sets loading to true, a second call returns here until a Success or
            // Error clears it.
            if (_loading.value!!) { return@launch }
            onLoadFinished(isPendingRefresh)

            // Refresh and collection run concurrently. coroutineScope waits for both, and a
            // failure in either one cancels the other.
            coroutineScope{
                launch {
                    repository.refreshTrip(tripId)
                }
                launch {
                    repository.tripFlow().collect { resource ->
                        when(resource) {
                            is Resource.Success -> {// populate calendar view here
                                val tripCalendarModel = resource.data as TripCalendarModel
                                val tripCalendarData = TripCalendarMapper.map(tripCalendarModel)
                                _result.value = Resource.Success(tripCalendarData)
                                setLoading(false)
                            }
                            is Resource.Error -> {
                                _result.value = Resource.Error(resource.error)
                                setLoading(false)
                            }
                            is Resource.Loading -> {
                                // A Loading emitted by the repository is handled the same way as
                                // the start of this call.
                                onLoadFinished(isPendingRefresh)
                            }
                            is Resource.Empty -> {
                                Log.d("CalnoRenViewModel", "Empty results")
                            }
                        }
                    }
                }
            }
        }
    }
}
