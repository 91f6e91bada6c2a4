/*
 * Holds the account map screen's state as LiveData and drives map-coordinate refreshes through
 * MapRepository. The user and starting tab come from a TripCardActions resolved in a Koin scope
 * named by navArgsId, or from the logged-in user when the id is the default marker. onCleared
 * clears that TripCardActions and closes its scope. requestAccountRefresh uses a per-user
 * timestamp in SharedPreferences to choose between syncAndSave and a plain sync, and
 * launchAccountRefresh runs the choice on the IO dispatcher. One collector copies repository
 * states into resourceState, and the public LiveData are read-only or distinct mapped views of the
 * private mutable ones.
 */
package app.account.map

import android.content.SharedPreferences
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.api.Resource
import app.fetch.BaseFetchSettings
import app.data.repository.DatabaseManager
import di.accountScope
import app.labelpoint.AccountGeoJsonUnpackerService
import app.logging.ErrorLogger
import app.map.MapStateHolder
import app.map.sync.MapRepository
import app.maps.model.MapCoordinatesInputModel
import app.maps.model.MapCoordinatesModel
import com.zenvalio.core.datamodel.UserInfo
import java.util.Calendar
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf

class AccountMapViewModel(
    private val navArgsId : String,
    private val mapCoordinatesRepository: MapRepository,
    private val accountGeoJsonUnpackerService: AccountGeoJsonUnpackerService,
    private val sharedPreferences: SharedPreferences,
) : MapStateHolder() {

    /**
     * Logs any exception that escapes the refresh coroutines. The launches in launchAccountRefresh
     * carry it.
     */
    private class AccountCoroutineExceptionHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.logError(exception.toString(), exception)
        }
    }
    /**
     * Built with the standard CoroutineExceptionHandler key, so any launch whose context includes
     * it sends uncaught failures here.
     */
    private val exceptionHandler = AccountCoroutineExceptionHandler(key = CoroutineExceptionHandler.Key)
    /**
     * Kept so that launchAccountRefresh starts a new collector only when none is active.
     */
    private var collectorJob: Job? = null
    /**
     * Created on first access: a non-default navArgsId takes the user from the scoped nav args,
     * otherwise the logged-in user, or an empty UserInfo when no one is logged in.
     */
    private val accountState : MutableLiveData<AccountViewState> by lazy {
        val user = if (navArgsId != "DEFAULT_NAV_ARG") {
            getAccountArgs().user
        } else {
            DatabaseManager.getInstance().currentUser ?: UserInfo()
        }

        MutableLiveData(AccountViewState(user))
    }
    val accountStateLiveData : LiveData<AccountViewState> by lazy {
        accountState
    }
    /**
     * Emits only when the cursor itself changes, so other state updates don't re-deliver the same
     * cursor.
     */
    val cursorLiveData : LiveData<Cursor?> by lazy {
        accountStateLiveData.map {
            it.cursor
        }.distinctUntilChanged()
    }

    private val resourceState: MutableLiveData<Resource<MapCoordinatesModel>> by lazy {
        MutableLiveData(Resource.Empty())
    }

    val resourceStateLiveData : LiveData<Resource<MapCoordinatesModel>>
        get() = resourceState

    private val refreshState : MutableLiveData<RouteCallback> by lazy {
        MutableLiveData()
    }
    val refreshStateLiveData : LiveData<RouteCallback>
        get() = refreshState

    /**
     * The first tab comes from getAccountArgs, which for a non-default id resolves the Koin scope
     * at that moment.
     */
    private val profileState: MutableLiveData<AccountBottomState> by lazy {
        MutableLiveData(AccountBottomState(getAccountArgs().tab))
    }

    val profileView: LiveData<AccountBottomState> by lazy {
        profileState
    }
    val profileTabLiveData: LiveData<AccountBottomTab> by lazy {
        profileState.map {
            it.tab
        }.distinctUntilChanged()
    }
    val profileScoreLiveData: LiveData<Float> by lazy {
        profileState.map {
            it.offset
        }.distinctUntilChanged()
    }
    val profileFlagLiveData: LiveData<Boolean> by lazy {
        profileState.map {
            it.isScrolled
        }.distinctUntilChanged()
    }

    /**
     * Resolves TripCardActions from the scope on each call and creates the scope if it is missing;
     * the default id gives the logged-in user with the PROFILE tab.
     */
    fun getAccountArgs() : TripCardActions.AccountArgs {
        val newNavArgs = if (navArgsId != "DEFAULT_NAV_ARG") {
            val scope = GlobalContext.get().getOrCreateScope(navArgsId, accountScope)

            scope.get<TripCardActions> { parametersOf(navArgsId) }.accountArgs
        } else {
            TripCardActions.AccountArgs(
                user = DatabaseManager.getInstance().currentUser ?: UserInfo(),
                tab = AccountBottomTab.PROFILE
            )
        }

        return newNavArgs
    }

    override fun onCleared() {
        super.onCleared()

        // Only a non-default id owns a scope, which is fetched or created so its TripCardActions
        // can be cleared before the scope is closed.
        if (navArgsId != "DEFAULT_NAV_ARG") {
            val scope = GlobalContext.get().getOrCreateScope(navArgsId, accountScope)

            scope.get<TripCardActions> { parametersOf(navArgsId) }.clear()
            scope.close()
        }
    }

    /**
     * Uses the country codes of the data currently held, or an empty list before any data has
     * arrived.
     */
    suspend fun unpackGeoJson() =
        accountGeoJsonUnpackerService.unpack(resourceState.value?.data?.statsCountryCodes ?: emptyList())

    /**
     * Sets the value directly, so callers must be on the main thread; a null current value stays
     * null.
     */
    fun updateAccountState(update : (AccountViewState) -> AccountViewState) {
        accountState.value = accountState.value?.let { update(it) }
    }

    fun updateProfileState(update : (AccountBottomState) -> AccountBottomState) {
        profileState.value = profileState.value?.let { update(it) }
    }

    fun setRefreshing(refreshInProgress : Boolean) {
        refreshState.value = RouteCallback(refreshing = refreshInProgress)
    }

    /**
     * If the refresh is unforced and not due, syncAndSave runs without touching refreshState.
     * Otherwise refreshState is set to forceRefresh, so a due but unforced refresh reports
     * refreshing = false, and a plain sync runs.
     */
    fun requestAccountRefresh(forceRefresh : Boolean = false) {
        if (!forceRefresh && !shouldRefreshAccount()) {
            launchAccountRefresh(forceRefresh = false, syncAndSave = true)
        } else {
            refreshState.value = RouteCallback(refreshing = forceRefresh)
            launchAccountRefresh(forceRefresh = forceRefresh)
        }
    }

    private fun shouldRefreshAccount() : Boolean {
        // The key is per user id, and a user with nothing stored reads 0.
        val lastUserRequestTimestamp = sharedPreferences.getLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + getAccountArgs().user.id, 0)
        // Only a request newer than the login counts; an older one becomes 0.
        val newestIgnoredRequest = if (lastUserRequestTimestamp > DatabaseManager.getInstance().loggedInTimestamp) { lastUserRequestTimestamp } else 0

        // True within 5000 ms after login or after 300000 ms. With login at 1000, a stored 3000
        // gives 3000 <= 6000, so true; a stored 10000 read at 20000 exceeds 6000 with only 10000
        // ms elapsed, so false.
        return newestIgnoredRequest <= DatabaseManager.getInstance().loggedInTimestamp.plus(5000) || Calendar.getInstance().timeInMillis - newestIgnoredRequest > 300000
    }

    private fun launchAccountRefresh(forceRefresh: Boolean, syncAndSave : Boolean = false) {
        // While the repository reports loading, the request is dropped and neither a sync nor a
        // collector is launched.
        if (mapCoordinatesRepository.state.value.isLoading) return

        // One collector serves every request and is started again only once it has ended, so
        // collectors do not pile up. A failing sync or collector is logged by the handler.
        if (collectorJob?.isActive != true)
            collectorJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) { collectProfileState() }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            refreshAccountUnused(forceRefresh, syncAndSave)
        }
    }

    private suspend fun refreshAccountUnused(forceRefresh: Boolean, syncAndSave : Boolean) {
        // The user id is read from the account state at the moment the sync coroutine runs.
        val mapCoordinatesInputModel = MapCoordinatesInputModel(userId = accountStateLiveData.value?.user?.id)

        if (syncAndSave) {
            mapCoordinatesRepository.syncAndSave(mapCoordinatesInputModel)
        } else {
            // The fetcher has no expiry check, so a forced refresh syncs with the same settings.
            mapCoordinatesRepository.sync(mapCoordinatesInputModel, settings = BaseFetchSettings())
        }
    }

    private suspend fun collectProfileState() {
        mapCoordinatesRepository.state.collect {
            // Error and loading states keep the data that is already shown
            val resource = when (it) {
                is Resource.Empty, is Resource.Success -> {
                    // An Empty or Success equal to the held value is skipped, so it is not posted
                    // again.
                    if (resourceState.value == it) return@collect
                    it
                }
                is Resource.Error -> {
                    // Keeps the previously held data, or null if none has arrived yet.
                    it.copy(data = resourceState.value?.data)
                }
                is Resource.Loading -> {
                    it.copy(data = resourceState.value?.data)
                }
            }

            // postValue is used because this runs on Dispatchers.IO, and the cast only narrows the
            // type inferred for the when.
            @Suppress("UNCHECKED_CAST")
            resourceState.postValue(resource as Resource<MapCoordinatesModel>)
        }
    }
}
