/*
 * Holds the seen-page list for one footprint as LiveData and drives its loading through
 * SeenRepository. observeSeens copies each state the repository emits into the LiveData, while
 * loadSeens and refreshSeens only start repository work and skip it when the current value reports
 * loading. The footprint id comes from shared args fetched from a Koin scope keyed by navArgsId,
 * which onCleared clears and then closes.
 */
package app.footprint.users

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.Resource
import di.footprintSeenScope
import app.footprint.model2.FootprintSeenPageModel
import app.footprint2.SeenRepository
import app.liststate.ListStateViewModel
import app.logging.AppLogger
import app.shared.SeenSharedArgsFactory
import app.shared.SeenSharedArgsFactory.SeenSharedArgs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import user.model.FollowState

class FootprintSeenViewModel(
    private val navArgsId: String,
    private val seenRepository: SeenRepository
) : ListStateViewModel() {
	data class FootprintSeenViewModelData(
		val seens: Resource<List<FootprintSeenPageModel>>,
	)
	
	/**
	 * getOrCreateScope reuses an open scope with the same id, so every holder of navArgsId sees
	 * the same args factory.
	 */
	private val koinScope: Scope =
		GlobalContext.get().getOrCreateScope(navArgsId, footprintSeenScope)
	val navArgs: SeenSharedArgs = koinScope.get<SeenSharedArgsFactory> {
		parametersOf(navArgsId)
	}.args as SeenSharedArgs
	
	private val mutableState = MutableLiveData(
		FootprintSeenViewModelData(
			seens = Resource.Loading()
		)
	)
	
	val state: LiveData<FootprintSeenViewModelData> = mutableState
	
	private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
		AppLogger.logError(throwable.toString())
	}
	
	private fun publishSeens(e: Resource<List<FootprintSeenPageModel>>) {
		mutableState.value = FootprintSeenViewModelData(
			seens = e
		)
	}
	
	fun loadSeens() {
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			// Skip while a load is already in progress
			if (mutableState.value?.seens?.isLoading == true) {
				return@launch
			}
			
			seenRepository.refreshSeen(navArgs.footprint.id)
		}
	}
	
	fun refreshSeens() {
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			if (mutableState.value?.seens?.isLoading == true) {
				return@launch
			}
			
			seenRepository.syncSeen(navArgs.footprint.id)
		}
	}
	
	fun observeSeens() {
		// viewModelScope runs on the main dispatcher, so publishSeens can assign the LiveData
		// value directly.
		viewModelScope.launch {
			seenRepository.state.collect {
				publishSeens(it)
			}
		}
	}
	
	/**
	 * Changes only state that is a Success with non-null data; for example, with userId "u1",
	 * every user entry with that id in every page gets followState, and other entries are kept as
	 * they are.
	 */
	fun updateFollowState(userId: String, followState: FollowState) {
		val value = mutableState.value ?: return
		val seensResource = value.seens
		if (seensResource !is Resource.Success) {
			return
		}
		
		val data = (seensResource.data ?: return).map { seen ->
			return@map seen.copy(
				users = seen.users.map {
					if (it.userId == userId) {
						return@map it.copy(
							followingState = followState,
						)
					}
					return@map it
				}
			)
		}
		publishSeens(Resource.Success(data))
	}
	
	override fun onCleared() {
		super.onCleared()
		// Release the shared navigation args before closing the scope
		koinScope.get<SeenSharedArgsFactory> {
			parametersOf(navArgsId)
		}.clearArgs()
		koinScope.close()
	}
}
