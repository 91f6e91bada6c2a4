/*
 * Keeps the map screen state for one navArgsId, whose Koin scope supplies the shared arguments.
 * loadMapData starts a repository sync and, at most one at a time, a collector that turns new
 * Success data into mapData, sorting routes by timestamp when a current map exists. The arguments
 * supply the trip, the user, the first footprint and fallback routes. setFootprint and
 * footprintLiveData share one lazily created LiveData. onCleared clears the arguments and closes
 * the scope.
 */
package app.map2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.Resource
import app.common.NetworkChecker
import app.data.repository.DatabaseManager
import di.accountMapScope
import app.footprint.mapping2.FootprintMapper
import app.footprint.model2.FootprintCoordinateModel
import app.footprint4.FootprintToModel
import app.map.MapStateHolder
import app.map.sync.MapRepository
import app.maps.model.MapCoordinatesInputModel
import app.maps.model.MapCoordinatesModel
import app.tracking.GoogleTracker
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import java.util.Calendar
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.java.KoinJavaComponent

// State for the map screen: map data, routes and the selected footprint
class MapViewModel(
    private val navArgsId: String,
    private val mapCoordinatesRepository: MapRepository,
    private val connectivityService: NetworkChecker
) : MapStateHolder() {
    
    /**
     * Added to the launch context in loadMapData, so exceptions escaping that job or its children
     * are logged instead of thrown.
     */
    private val coroutineScope = ErrorLogger()
    /**
     * Zero until data is first published, so needsFetch starts true, because any current time
     * minus 0 exceeds the 5000 ms timeout.
     */
    private var lastFetchTime = 0L
    /**
     * getOrCreateScope returns the existing scope for the same id, and onCleared closes it.
     */
    private val scope: Scope = KoinJavaComponent.getKoin().getOrCreateScope(navArgsId, accountMapScope)
    internal val navArgs = scope.get<TripMapSharedViewModel>(TripMapSharedViewModel::class, null) {
        buildNavArgsParams()
    }.args
    
    // User info resolved from database
    val userInfo: UserInfo? by lazy { loadUserInfo() }
    
    // Footprint passed in with the arguments
    private val cachedFootprint = navArgs.initialFootprint?.let { FootprintToModel().convert(it) }
    
    // Map data state
    private val mapDataState = MutableLiveData<Resource<MapCoordinatesModel>>()
    val mapData: LiveData<Resource<MapCoordinatesModel>> = mapDataState
    
    // Footprint state
    private val footprintLazy = lazy { MutableLiveData(cachedFootprint) }
    /**
     * Relies on footprintLazy being initialised above it. This property and setFootprint use the
     * same MutableLiveData.
     */
    val footprintLiveData: LiveData<FootprintCoordinateModel?> = getFootprintState()

    /** Completed once with the footprint selected when the routes first arrive; the trip slider waits on it. */
    val footprintDeferred: CompletableDeferred<FootprintCoordinateModel?> = CompletableDeferred()
    
    val supervisorJob: CompletableJob = SupervisorJob()
    private var collectorJob: Job? = null
    
    fun loadMapData() {
        if (mapCoordinatesRepository.state.value.isLoading) return
        
        // Only a call made while no collector runs starts one, so collectors do not pile up.
        val collect = collectorJob?.isActive != true
        // Runs on the IO dispatcher with ErrorLogger attached. The inner coroutineScope waits for
        // both the sync and the collector, and a failure in either cancels the other.
        val job = viewModelScope.launch(Dispatchers.IO + coroutineScope) {
            val trip = navArgs.trip
            val params = MapCoordinatesInputModel(userInfo?.id, trip?.id)
            coroutineScope {
                launch {
                    // Example: data published 3 s ago with a current map gives needsFetch false,
                    // so syncAndSave runs even when online; after 6 s and online, sync runs.
                    val shouldFetchRemote = needsFetch() && connectivityService.isOnline()
                    if (shouldFetchRemote) {
                        mapCoordinatesRepository.sync(params)
                    } else {
                        mapCoordinatesRepository.syncAndSave(params)
                    }
                }
                if (collect) launch {
                    mapCoordinatesRepository.state.collect {
                        when(it) {
                            is Resource.Empty, is Resource.Success -> {
                                // Data equal to what mapData holds is skipped, so repeats neither
                                // republish nor refresh lastFetchTime.
                                if (it.data != mapDataState.value?.data) {
                                    @Suppress("UNCHECKED_CAST")
                                    publishState(it as Resource<MapCoordinatesModel>)
                                    updateLastFetchTime()
                                }
                            }
                            is Resource.Error, is Resource.Loading -> {}
                        }
                    }
                }
            }
        }
        // Only the collecting job is kept. A later call while it is active launches the sync
        // alone.
        if (collect) collectorJob = job
    }
    
    private fun buildNavArgsParams(): ParametersHolder = parametersOf(navArgsId)
    
    /**
     * Null only when the arguments carry no trip. Otherwise it returns the database map with that
     * id, then the trip mapped from loaded data, then the argument trip itself.
     */
    fun getCurrentMap(): Map? {
        return navArgs.trip?.let { originalMap ->
            DatabaseManager.getInstance().getMap(originalMap.id) ?: run {
                val mapModel = mapData.value?.data?.trip
                mapModel?.let { FootprintMapper().toMap(it) } ?: originalMap
            }
        }
    }
    
    /**
     * A loaded but empty list is returned as is; only a null list falls back to the arguments.
     */
    fun getRoutes(): List<FootprintCoordinateModel>? {
        return mapData.value?.data?.footprintCoordinates ?: navArgs.footprintCoordinates
    }
    
    /**
     * Uses setValue, so it must run on the main thread. It writes only when the loaded routes are
     * null or empty and the argument routes are not.
     */
    fun loadFallbackRoutes() {
        val current = mapData.value?.data?.footprintCoordinates
        if (current.isNullOrEmpty()) {
            val fallback = navArgs.footprintCoordinates
            if (!fallback.isNullOrEmpty()) {
                mapDataState.value = Resource.Success(
                    MapCoordinatesModel.ofFootprintCoordinates(navArgs.footprintCoordinates))
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        scope.get<TripMapSharedViewModel>(TripMapSharedViewModel::class, null) {
            buildNavArgsParamsForClear()
        }.clearArgs()
        scope.close()
    }
    
    private fun buildNavArgsParamsForClear(): ParametersHolder = parametersOf(navArgsId)
    
    private fun getFootprintState(): MutableLiveData<FootprintCoordinateModel?> = footprintLazy.value
    
    fun setFootprint(footprint: FootprintCoordinateModel?) {
        getFootprintState().value = footprint
    }
    
    /**
     * Example: now 10,000 ms and lastFetchTime 4,000 gives 6,000 > 5,000, so true. It is also true
     * whenever the arguments have no trip.
     */
    fun needsFetch(): Boolean = 
        Calendar.getInstance().timeInMillis - lastFetchTime > timeout || getCurrentMap() == null
    
    private fun updateLastFetchTime() {
        lastFetchTime = Calendar.getInstance().timeInMillis
    }
    
    /**
     * Null when the arguments have no user. The lookup runs on the first read of userInfo.
     */
    private fun loadUserInfo(): UserInfo? {
        return try {
            // The database copy of the user is preferred. Any exception is reported and the
            // argument user is used instead.
            navArgs.userInfo?.let { user ->
                DatabaseManager.getInstance().resolveUser(user) ?: user
            }
        } catch (e: Exception) {
            GoogleTracker.logCrashlyticsException(e.toString(), e)
            navArgs.userInfo
        }
    }
    
    /**
     * Called from the IO collector, hence postValue. With a current map, routes come from the
     * data, then the arguments, then an empty list, and are sorted oldest first.
     */
    private fun publishState(e: Resource<MapCoordinatesModel>) {
        if (e !is Resource.Success) return
        
        if (getCurrentMap() != null) {
            val routes = e.data!!.footprintCoordinates 
                ?: navArgs.footprintCoordinates 
                ?: listOf()
            val orderedRoutes = routes.sortedWith(TimestampComparator())
            mapDataState.postValue(Resource.Success(
                e.data!!.copy(footprintCoordinates = orderedRoutes)))
        } else {
            mapDataState.postValue(e)
        }
    }
    
    /**
     * Orders routes by dateUtc read as UTC epoch milliseconds. A missing date counts as 0, so
     * undated routes sort before any date after 1970.
     */
    class TimestampComparator : Comparator<FootprintCoordinateModel> {
        override fun compare(r1: FootprintCoordinateModel, r2: FootprintCoordinateModel): Int {
            val r1Date = r1.dateUtc?.toInstant(TimeZone.UTC)?.toEpochMilliseconds() ?: 0L
            val r2Date = r2.dateUtc?.toInstant(TimeZone.UTC)?.toEpochMilliseconds() ?: 0L
            return compareValues(r1Date, r2Date)
        }
    }
    
    /**
     * Registered under the CoroutineExceptionHandler key, so coroutines use it as their exception
     * handler.
     */
    class ErrorLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            GoogleTracker.logCrashlyticsException(exception.toString(), exception)
        }
    }
    
    companion object {
        // Age in milliseconds after which the map data is fetched again
        private const val timeout: Long = 5 * 1000
    }
}
