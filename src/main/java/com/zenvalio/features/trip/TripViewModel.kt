/*
 * Keeps the trip screen's state. An immutable TripViewState lives in LiveData and is replaced only
 * through updateState's copy, so observers see each change. A separate header state tracks the
 * selected page. Owner and following flags are computed once in setTrip. Admin, edit and sharing
 * flags are plain fields, and the navigation args are read from a Koin scope during construction.
 */
package com.zenvalio.features.trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.getUsers
import com.zenvalio.features.trip.TripViewModelFactory.TripSharedArgs
import app.data.repository.DatabaseManager
import app.footprint.ui.FootprintListViewModel
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import di.tripScope

class TripViewModel( private val navArgsId: String) : FootprintListViewModel() {

    data class TripViewState(
        val trip: Map = Map(),
        val tripUsers: List<UserInfo> = emptyList(),
        val isTripOwner: Boolean = false,
        val isFollowing: Boolean = false,
        val isOffline: Boolean = false,
        val initialLoadComplete: Boolean = false,
        val bottomTabsContainerLocationY: Int = 0,
    ) {
        /**
         * Only the exact string "private" counts; any other privacy value reads as not private.
         */
        val isPrivateTrip get() = trip.privacy == "private"
    }

    data class TripHeaderState(
        val selectedPage: Int = 0
    ) {
        fun withSelectedPage(selectedPage: Int): TripHeaderState {
            return TripHeaderState(selectedPage)
        }
    }

    private val viewStateData = MutableLiveData(TripViewState())
    val viewStateLiveData: LiveData<TripViewState> get() = viewStateData
    private val headerStateData = MutableLiveData(TripHeaderState())
    val headerStateLiveData: LiveData<TripHeaderState> get() = headerStateData

    override fun updateInitialLoadComplete(isFull: Boolean) {
        super.updateInitialLoadComplete(isFull)
        // The value is mirrored into the view state so TripAdapter's empty-row and new-footprint
        // checks can see it.
        updateState { copy(initialLoadComplete = isFull) }
    }

    val isFrozen: Boolean get() = trip.id.isNotEmpty()

    private val navArgs: TripSharedArgs

    val args get() = navArgs

    /**
     * These three flags are plain fields, not LiveData, so changing them notifies no observer.
     */
    private var admin = false
    val isAdmin: Boolean get() = admin
    fun setAdmin(admin: Boolean) {
        this.admin = admin
    }

    private var editMode = false
    val isEditMode: Boolean get() = editMode
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    private var sharing = false
    val isSharing: Boolean get() = sharing
    fun setSharing(sharing: Boolean) {
        this.sharing = sharing
    }

    fun setOffline(isOffline: Boolean) {
        updateState { copy(isOffline = isOffline) }
    }

    fun setBottomTabsLocationY(bottomTabsContainerLocationY: Int) {
        updateState { copy(bottomTabsContainerLocationY = bottomTabsContainerLocationY) }
    }

    private val footprintCoordinatesData = MutableLiveData<List<FootprintCoordinate>>()
    fun setFootprintCoordinates(footprintCoordinates: List<FootprintCoordinate>) {
        this.footprintCoordinatesData.value = footprintCoordinates
    }

    val footprintCoordinatesLiveData: LiveData<List<FootprintCoordinate>> get() = footprintCoordinatesData

    fun setTrip(trip: Map) {
        updateState {
            // Ownership and following are worked out here against the current logged-in user, so
            // they only change on the next setTrip.
            copy(
                trip = trip,
                tripUsers = trip.getUsers(),
                isTripOwner = trip.isOwnedOrSharedWith(DatabaseManager.getInstance().loggedUserId),
                isFollowing = trip.isFollowingTrip()
            )
        }
    }
    /**
     * The fallback covers a null value, although viewStateData is seeded at construction and
     * updateState only ever stores func's non-null result.
     */
    val trip get() = viewStateData.value?.trip ?: Map()
    val tripUsers get() = viewStateData.value?.tripUsers ?: emptyList()

    fun setSelectedPage(index: Int) {
        headerStateData.value = headerStateData.value?.withSelectedPage(index)
    }

    private fun updateState(func: TripViewState.() -> TripViewState) {
        // func copies the current state and its result becomes the new value, so each update
        // builds on the previous one's changes.
        viewStateData.value = viewStateData.value?.let(func)
    }

    init {
        // The shared args live in a scope keyed by the navigation args id.
        val args = KoinPlatform.getKoin().getOrCreateScope(navArgsId, tripScope)
            .get<TripViewModelFactory> { parametersOf(this.navArgsId) }.args as TripSharedArgs
        // navArgs has no initializer, so it must be assigned here. The cast throws if the
        // factory's args are of another type.
        navArgs = args
    }

    private fun Map.isFollowingTrip(): Boolean {
        // Returns true at the first user whose resolved followingState is 1, so a trip with no
        // users is never followed.
        for (user in getUsers()) {
            if (DatabaseManager.getInstance().resolveUser(user)
                    .followingState == 1
            ) return true
        }
        return false
    }

}
