/*
 * Copies each like-pages value from the repository's state flow into LiveData once observeLikes
 * starts collecting in viewModelScope. Like and unlike share one isLoading guard: a second call
 * while one is running returns at once. The flag is cleared when the call finishes, or by
 * LikesExceptionHandler when it throws. updateFollowState rewrites one user's follow state inside
 * a loaded Success list and republishes it.
 */
package app.likes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.Resource
import app.footprint.model2.LikePageModel
import app.footprint2.FootprintRepository
import app.liststate.NavArgsViewModel
import app.logging.AppLogger
import di.likesScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import user.model.FollowState

/**
 * Holds the likes list and one loading flag shared by like and unlike, exposed read-only through
 * likePagesState.
 */
class LikesViewModel
constructor(navArgsId: String, private val likesRepository: FootprintRepository) :
   NavArgsViewModel(navArgsId, likesScope, FootprintViewModelFactory::class) {

   private val state: MutableLiveData<LikesViewModelData> = MutableLiveData(LikesViewModelData())
   private val stateLiveData: LiveData<LikesViewModelData> = state
   // Logs the failure and clears isLoading, so a thrown sync does not leave like and unlike
   // blocked.
   private val exceptionHandler = LikesExceptionHandler(this)

   data class LikesViewModelData(
         val likePages: Resource<List<LikePageModel>> = Resource.Empty(),
         val isLoading: Boolean = false
   ) {

   }

   private fun setLoading(isLoading: Boolean) {
      state.value = state.value?.copy(isLoading = isLoading)
   }

   private fun setLikePages(likePages: Resource<List<LikePageModel>>) {
      // Builds a new LikesViewModelData, so isLoading is reset to false whenever a new page list
      // arrives.
      state.value = LikesViewModelData(likePages)
   }

   fun observeLikes() {
      // Each call starts another collector; calling it twice delivers every value twice.
      viewModelScope.launch { likesRepository.state.collect(LikesCollector()) }
   }

   private class LikesExceptionHandler(private val viewModel: LikesViewModel) :
         AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

      override fun handleException(context: CoroutineContext, exception: Throwable) {
         AppLogger.logError(exception.toString())
         viewModel.setLoading(false)
      }
   }

   private inner class LikesCollector : FlowCollector<Resource<List<LikePageModel>>> {

      override suspend fun emit(value: Resource<List<LikePageModel>>) {
         collectLikes(value)
      }

      private fun collectLikes(likePages: Resource<List<LikePageModel>>) {
         setLikePages(likePages)
      }
   }

   fun likeFootprint(footprintId: String) {
      // The non-null assertion relies on state being created with an initial LikesViewModelData.
      val state = state.value!!
      if (state.isLoading) return

      setLoading(true)
      // Runs on Main so setLoading can set the LiveData value directly.
      viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
         likesRepository.syncUserData(footprintId)
         setLoading(false)
      }
   }

   fun unlikeFootprint(footprintId: String) {
      val state = state.value!!
      if (state.isLoading) return

      setLoading(true)
      viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
         likesRepository.syncFootprints(footprintId)
         setLoading(false)
      }
   }

   val likePagesState: LiveData<LikesViewModelData> get() = stateLiveData

   fun updateFollowState(userId: String, followState: FollowState) {
      // Only a Success resource is rewritten; for Empty or any other resource the method does
      // nothing.
      val live = this.state.value ?: return
      val likes: Resource.Success<List<LikePageModel>>
      when (val resource = live.likePages) {
         is Resource.Success -> {
            likes = resource as Resource.Success<List<LikePageModel>>
         }
         else -> {
            return
         }
      }
      // Example: if userId appears in two pages, both entries get the new followingState, and all
      // other users stay as they are. A null data list leaves the state unchanged.
      val upd = (likes.data ?: return).map { likePage ->
         val upd = likePage.users.map { like ->
            if (like.user.userId == userId) {
               like.copy(user = like.user.copy(followingState = followState))
            } else {
               like
            }
         }
         likePage.copy(users = upd)
      }
      // Going through setLikePages also resets isLoading to false.
      setLikePages(Resource.Success(upd))
   }
}
