/*
 * Holds the view state for one footprint screen as LiveData, plus a separate navigating flag
 * exposed as loadingState. Every state change goes through updateState, which copies the current
 * ViewState through one of the with* builders. Applying a footprint returns the view to the
 * recycler content, while the offline and private calls only switch the displayed content.
 * goToNext and goToPrevious apply a placeholder footprint that carries only the neighbour's
 * localId and raise the navigating flag. The view model opens a Koin scope keyed by navArgsId,
 * reads shared args from it, and on clearing clears those args and closes the scope.
 */
package com.zenvalio.features.singleFootprint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenvalio.core.datamodel.Footprint
import app.footprint.ui.FootprintListViewModel
import org.koin.java.KoinJavaComponent
import org.koin.core.parameter.parametersOf
import di.singleFootprintScope

class FootprintViewModel(
    private val navArgsId: String
): FootprintListViewModel()
{
    enum class DisplayedContent
    {
        VIEW_OFFLINE, VIEW_PRIVATE, RECYCLER_VIEW
    }
    /**
     * The scope id is navArgsId, so every holder of the same id gets the same scope and the same
     * shared instances.
     */
    private val scope = KoinJavaComponent.getKoin().getOrCreateScope(
        navArgsId,
        singleFootprintScope
    )
    val args = scope.get<SingleFootprintSharedViewModel> { parametersOf(navArgsId) }.args
    private val state3 = MutableLiveData<ViewState>(ViewState())
    private val navigating = MutableLiveData<Boolean>(false)

    val footprint: Footprint? get() = state3.value?.footprint
    val loadingState: LiveData<Boolean> get() = navigating
    val state: LiveData<ViewState> get() = state3

    override fun updateShowLoadingFooter(show: Boolean) {}
    override fun updateShowNoConnectionFooter(show: Boolean) {}

    fun applyFootprint(footprint: Footprint?)
    {
        // A footprint counts as loaded only when its dateString is set; a null footprint is never
        // loaded.
        val loaded = footprint?.dateString != null
        updateState(state3) { s -> withFootprint(footprint, loaded, s) }
    }

    fun showOfflineState()
    {
        updateState(state3) { s -> withOfflineContent(s) }
    }

    fun showPrivateState()
    {
        updateState(state3) { s -> withPrivateContent(s) }
    }

    fun setNavigating(isNavigating: Boolean)
    {
        navigating.value = isNavigating
    }

    fun goToNext(): Unit?
    {
        // Returns null with no state change when there is no current footprint or no nextId;
        // otherwise it returns Unit.
        val nextId = state3.value?.footprint?.nextId ?: return null
        // The placeholder holds only the neighbour's id, so unless it has a dateString it counts
        // as not loaded and the old hasPrev/hasNext flags stay.
        val next = Footprint()
        next.localId = nextId
        applyFootprint(next)
        setNavigating(true)
        return Unit
    }

    fun goToPrevious(): Unit?
    {
        val prevId = state3.value?.footprint?.prevId ?: return null
        val prev = Footprint()
        prev.localId = prevId
        applyFootprint(prev)
        setNavigating(true)
        return Unit
    }

    override fun onCleared()
    {
        super.onCleared()
        // The shared args are cleared before scope.close(), because the shared view model can only
        // be fetched while the scope is still open.
        scope.get<SingleFootprintSharedViewModel> { parametersOf(navArgsId) }.clearArgs()
        scope.close()
    }

    data class ViewState(
        val footprint: Footprint? = null,
        val isFootprintLoaded: Boolean = false,
        val hasPrev: Boolean = false,
        val hasNext: Boolean = false,
        val displayedContent: DisplayedContent = DisplayedContent.RECYCLER_VIEW
    ) {
        val canGoPrev get() = hasPrev
        val canGoNext get() = hasNext
        val isOfflineContent get() = displayedContent == DisplayedContent.VIEW_OFFLINE
        val isPrivateContent get() = displayedContent == DisplayedContent.VIEW_PRIVATE
        val isRecyclerView get() = displayedContent == DisplayedContent.RECYCLER_VIEW
        val isFootprintReady get() = isFootprintLoaded
    }

    private fun updateState(target: MutableLiveData<ViewState>, update: (ViewState) -> ViewState)
    {
        val current = target.value
        // If the current value is null, update is not called and the value stays null.
        target.value = current?.let(update)
    }

    // Until the footprint is loaded, the previous neighbour flags are kept.
    private fun withFootprint(
        footprint: Footprint?,
        loaded: Boolean,
        current: ViewState
    ) = current.copy(
        footprint = footprint,
        isFootprintLoaded = loaded,
        hasPrev = (!loaded && current.hasPrev) || (loaded && footprint?.prevId != null),
        hasNext = (!loaded && current.hasNext) || (loaded && footprint?.nextId != null),
        displayedContent = if (footprint == null) {
            // A non-null footprint replaces an offline or private view with the recycler view.
            current.displayedContent
        } else {
            DisplayedContent.RECYCLER_VIEW
        }
    )

    private fun withOfflineContent(current: ViewState) =
        current.copy(displayedContent = DisplayedContent.VIEW_OFFLINE)

    private fun withPrivateContent(current: ViewState) =
        current.copy(displayedContent = DisplayedContent.VIEW_PRIVATE)
}
