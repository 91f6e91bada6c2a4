/*
 * Shows a trip's details above a horizontal list of its footprints, and keeps the list, the
 * selected footprint and a progress overlay in step. The shared MapViewModel holds the selection
 * in footprintLiveData. User drags select the centered item, or clear the selection at the list
 * ends, and each change reaches the adapter through an observer. Programmatic smooth scrolls bring
 * the selected item into view and set the selection only when they stop; userScrolling keeps them
 * from reselecting items on the way. On first show, the fragment waits for footprintDeferred,
 * which handleTripState completes once routes and a selected footprint exist, and then scrolls to
 * that footprint.
 */
package app.footprints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.Resource
import app.footprint.model2.FootprintCoordinateModel
import app.footprint4.ModelToFootprint
import app.extensions.toScrollState
import app.map2.MapViewModel
import app.map2.TripNavArgs
import app.maps.model.MapCoordinatesModel
import app.navigation.MainNavigator
import app.ui.binding.TripDetailBinding2
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.getUsers
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showUserAvatars
import com.zenvalio.core.util.vibrateHeavy
import com.zenvalio.ui.view.TripProgressOverlay
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class TripSliderFragment : Fragment() {
    /**
     * True while a drag, the fling after it or an expanded progress overlay is in control. Only
     * then does onScrolled change the selection, and every programmatic scroll resets it to false.
     */
    private var userScrolling = false
    lateinit var binding: TripDetailBinding2

    /**
     * Last footprint handed to the progress overlay, kept so highlightCurrentFootprint can skip
     * repeat updates on every scrolled frame.
     */
    private var highlightedFootprint: FootprintCoordinateModel? = null
    /**
     * Created on first access by TripViewModelInitializer in the parent fragment's store, with the
     * trip id as parameter, so other users of that store get the same instance. The NONE mode adds
     * no locking, which holds as long as it is first read on the main thread.
     */
    private val viewModel: MapViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        TripViewModelInitializer(this, null, ::getParentViewModelOwner, null, ::getTripKey)
    )
    private val navigator: MainNavigator by lazy { MainNavigator(this) }

    private val footprintListener = object : FootprintViewHolder.FootprintClickListener {
        override fun onFootprintClicked(footprintCoordinate: FootprintCoordinateModel) {
            // Converts the tapped coordinate into a footprint model carrying the current user and
            // map ids, either of which may be null, before navigating.
            val footprintModel = ModelToFootprint(viewModel.userInfo?.id, viewModel.getCurrentMap()?.id).convert(footprintCoordinate)

            navigator.showFootprint(footprintModel)
        }
    }

    /**
     * The current map is read once, when the adapter is first touched in
     * setupRecyclerAndObservers; footprints and the selection later arrive through adapter.state.
     */
    private val adapter by lazy { FootprintAdapter(viewModel.getCurrentMap(), footprintListener) }

    // Returns -1 when the footprint is not in the list, otherwise its index shifted by one.
    private fun indexOfFootprint(footprintCoordinate: FootprintCoordinateModel?): Int {
        // A null argument matches an item whose footprintId is null, since both sides of the
        // comparison are then null. Example: a match at list index 2 returns 3.
        return adapter.state.footprints
            .indexOfFirst { it.footprintId == footprintCoordinate?.footprintId }
            .takeIf { it > -1 }
            ?.plus(1) ?: -1
    }

    private fun getCenteredFootprint(recyclerView: RecyclerView): FootprintCoordinateModel? {
        // The cast relies on the LinearLayoutManager set in setupRecyclerAndObservers; any other
        // manager would throw ClassCastException.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val centeredPosition = findCenteredPosition(recyclerView, layoutManager, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition())
        return adapter.state.itemAt(centeredPosition)
    }

    /**
     * Example: offset 900 plus extent 100 against a range of 1000 counts as the end. A list
     * shorter than the view has offset 0 and extent at least the range, so it is both at start and
     * at end.
     */
    private fun isAtEnd(recyclerView: RecyclerView): Boolean = recyclerView.computeHorizontalScrollOffset() + recyclerView.computeHorizontalScrollExtent() >= recyclerView.computeHorizontalScrollRange()

    private fun isAtStart(recyclerView: RecyclerView): Boolean = recyclerView.computeHorizontalScrollOffset() <= 0

    private fun updateTripBadge(trip: Map) {
        // Each early return hides the badge, so it shows only for a future trip with a known,
        // positive day count.
        if (!trip.isFuture) return binding.tripFutureBadge.root.setVisible(false)

        val daysUntilStart = trip.daysUntilStart ?: return binding.tripFutureBadge.root.setVisible(false)

        if (daysUntilStart <= 0L) return binding.tripFutureBadge.root.setVisible(false)

        binding.tripFutureBadge.root.setVisible(true)
        binding.tripFutureBadge.badgeIcon.setImageResource(R.drawable.map_card_future_badge)
        // Example: 150 days shows "150" and 1200 days shows "999"; counts above 99 take a
        // different text style from counts of 99 or less.
        binding.tripFutureBadge.badgeText.text = daysUntilStart.coerceAtMost(999).toString()
        binding.tripFutureBadge.badgeText.setTextAppearance((daysUntilStart > 99).pick(R.style.MapCardFutureDaysTextSmall, R.style.MapCardFutureDaysTextLarge))
    }

    private fun setupTripSlider(trip: Map) {
        // A null countDays is treated like false and hides the progress overlay.
        if (trip.countDays != true) {
            binding.tripProgress.visibility = View.GONE
            return
        }

        // The overlay follows this list's horizontal scroll and calls back when it expands or
        // collapses.
        binding.tripProgress.setScrollRecyclerView(binding.tripSliderRecyclerView, TripProgressOverlay.ScrollDirection.HORIZONTAL,
            ::onSliderExpanded,
            ::onSliderCollapsed
        )
        binding.tripProgress.setTripProgressBarAlignment(TripProgressOverlay.ProgressAlignment.TOP)
    }

    private fun onSliderCollapsed() {
        // On collapse, user control ends and the list glides back to the selected footprint.
        userScrolling = false
        scrollToHighlighted()
    }

    private fun onSliderExpanded() {
        // Stopping any running fling first means later scrolls come from the user, and setting the
        // flag lets onScrolled select the centered item.
        binding.tripSliderRecyclerView.stopScroll()
        userScrolling = true
    }

    private fun setupRecyclerAndObservers() {
        binding.tripSliderRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.tripSliderRecyclerView.adapter = adapter

        // Both observers use the view's lifecycle, so they detach when the view is destroyed and
        // are registered again for each new view from onCreateView.
        viewModel.mapData.observe(getViewLifecycleOwner(), FunctionObserver { handleTripState(it) })
        viewModel.footprintLiveData.observe(getViewLifecycleOwner(), FunctionObserver { highlightFootprint(it) })
    }

    private fun handleTripState(state: Resource<MapCoordinatesModel>) {
        // Only a Success with at least one coordinate rebinds the header and replaces the list;
        // loading, error or empty states leave the previous content. The !! below relies on this
        // non-empty check.
        if (state is Resource.Success && state.data?.footprintCoordinates?.isNotEmpty() == true) {
            bindTripDetails()
            adapter.state.footprints = state.data?.footprintCoordinates!!
        }

        // Runs for every state. Once routes exist and a footprint is selected, the deferred is
        // completed a single time, which releases the waiting coroutine in
        // loadHighlightedFootprint.
        if (!viewModel.getRoutes().isNullOrEmpty() && viewModel.footprintLiveData.value != null && !viewModel.footprintDeferred.isCompleted) {
            viewModel.footprintDeferred.complete(viewModel.footprintLiveData.value)
        }
    }

    private fun highlightFootprint(footprintCoordinate: FootprintCoordinateModel?) {
        // Every value of footprintLiveData, null included, becomes the adapter's selection.
        adapter.state.selected = footprintCoordinate
    }

    private fun bindTripDetails() {
        val trip = viewModel.getCurrentMap()
        // Called from onCreateView and again for each successful map state. With no current map
        // the whole container is hidden and nothing else is bound.
        if (trip == null) {
            return binding.tripSliderContainer.setVisible(false)
        }
        binding.tripSliderContainer.setVisible(true)

        binding.tripName.text = trip.name
        binding.tripDescription.text = trip.description
        binding.tripCurrent.setVisible(trip.current ?: false)
        updateTripBadge(trip)
        bindUserImages()
        // setOnClickListener replaces the previous listener, so repeated binds leave only one.
        binding.tripUserimagesContainer.setOnClickListener { openTripUsers(it) }
        setupTripSlider(trip)
    }

    private fun openTripUsers(view: View) {
        // Does nothing when there is no current map or getUsers yields null.
        viewModel.getCurrentMap()
            ?.getUsers()
            ?.let { navigator.openTripGallery(it) }
    }

    private fun bindUserImages() {
        // A current trip shows at most 3 avatars, any other trip at most 5.
        val maxUserImages = if (viewModel.getCurrentMap()?.current == true) 3 else 5
        showUserAvatars(
            binding.tripUserimagesContainer,
            viewModel.getCurrentMap()?.getUsers() ?: emptyList(),
            maxUserImages,
            AVATAR_WIDTH_DP,
            R.color.avatar_background
        ) { imageSize, borderWidth, imageCount ->
            computeImageOffset(imageSize, borderWidth, imageCount)
        }
    }

    /**
     * Returns a negative offset whose size grows with the avatar count. Example: imageSize 32 and
     * borderWidth 2 give a span of 36, so more than 5 images yields -21, 3 to 5 images yield -18,
     * and 2 or fewer yield -9.
     */
    private fun computeImageOffset(imageSize: Int, borderWidth: Float, imageCount: Int): Int {
        return when {
            imageCount > 5 -> ((imageSize + borderWidth * 2) / -1.75f).roundToInt()
            imageCount > 2 -> ((imageSize + borderWidth * 2) / -2f).roundToInt()
            else -> ((imageSize + borderWidth * 2) / -4f).roundToInt()
        }
    }

    private fun snapOrClearSelection(recyclerView: RecyclerView) {
        // At either end of the list no footprint counts as centered, so the selection is cleared;
        // between the ends the centered item is selected.
        val isAtStart = isAtStart(recyclerView)
        val isAtEnd = isAtEnd(recyclerView)

        when {
            isAtStart || isAtEnd -> clearSelection()
            else -> snapToCenteredFootprint(recyclerView)
        }
    }

    private fun setupScrollListener() {
        binding.tripSliderRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only user-driven scrolling changes the selection; programmatic smooth scrolls
                // run with the flag false.
                if (userScrolling) {
                    snapOrClearSelection(recyclerView)
                }

                // The overlay follows the selection on every frame, but highlightCurrentFootprint
                // returns early when the selection has not changed.
                highlightCurrentFootprint(viewModel.footprintLiveData.value)

                updateDetailsAlpha(recyclerView)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // SETTLING is not handled, so a fling after a drag keeps the flag set and
                    // keeps updating the selection.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        userScrolling = true
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The early return skips the IDLE that ends a programmatic scroll. After a
                        // user scroll, the list is brought to the selected footprint.
                        if (!userScrolling) return
                        userScrolling = false
                        scrollToHighlighted()
                    }
                }
            }
        })
    }

    private fun clearSelection() {
        viewModel.setFootprint(null)
    }

    private fun highlightCurrentFootprint(footprintCoordinate: FootprintCoordinateModel?) {
        // Uses the model's equals, so an equal footprint skips the conversion and the overlay
        // update.
        if (highlightedFootprint == footprintCoordinate) return

        val footprint = if (footprintCoordinate != null) {
            ModelToFootprint(viewModel.userInfo?.id, viewModel.getCurrentMap()?.id).convert(footprintCoordinate)
        } else {
            null
        }
        // The overlay is visible only for a converted footprint with a non-empty name; a null or
        // unnamed footprint leaves it invisible.
        val visibility = if (footprintCoordinate != null && !footprint?.name.isNullOrEmpty()) {
            TripProgressOverlay.ProgressVisibility.VISIBLE
        } else {
            TripProgressOverlay.ProgressVisibility.INVISIBLE
        }
        binding.tripProgress.setTripProgress(footprint, visibility)
        highlightedFootprint = footprintCoordinate
    }

    private fun scrollToHighlighted() {
        // No-op when nothing is selected or the selection is not in the current list.
        val currentFootprint = viewModel.footprintLiveData.value ?: return

        val index = indexOfFootprint(currentFootprint)
        if (index == -1) return

        smoothScrollToFootprint(index, currentFootprint)
    }

    private fun loadHighlightedFootprint() {
        // Once completed, the deferred stays completed, so the initial scroll to the stored
        // footprint happens only while it is still pending.
        if (viewModel.footprintDeferred.isCompleted) {
            return
        }

        lifecycleScope.launch {
            // Suspends until handleTripState completes the deferred; the coroutine runs in the
            // fragment's lifecycle scope.
            val currentFootprint = viewModel.footprintDeferred.await()
            if (currentFootprint != null) {
                // The index lookup and then the scroll each run in a later message on the view's
                // queue, after work already queued there.
                binding.tripSliderRecyclerView.post {
                    val index = indexOfFootprint(currentFootprint)
                    if (index != -1) {
                        binding.tripSliderRecyclerView.post {
                            smoothScrollToFootprint(index, currentFootprint)
                        }
                    }
                }
            }
        }
    }

    private fun smoothScrollToFootprint(footprintCoordinatePosition: Int, newHighlightedFootprint: FootprintCoordinateModel) {
        // Returns when the fragment has no context, because the scroller needs one.
        if (context == null) return
        val smoothScroller = ScrollTrackingSmoothScroller(requireContext())
        smoothScroller.targetPosition = footprintCoordinatePosition
        // Observed once the scroll has started, so the first IDLE is the one that ends it.
        binding.tripSliderRecyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        // Each state goes to onScrollStateChanged, and the observers are removed at IDLE so later
        // states of this scroller are not handled.
        smoothScroller.scrollState.observe(getViewLifecycleOwner(), FunctionObserver {
            onScrollStateChanged(newHighlightedFootprint, it)
            if (it == ScrollTrackingSmoothScroller.ScrollState.IDLE) {
                smoothScroller.scrollState.removeObservers(getViewLifecycleOwner())
            }
        })
    }

    private fun onScrollStateChanged(newHighlightedFootprint: FootprintCoordinateModel, scrollState: ScrollTrackingSmoothScroller.ScrollState) {
        // The target becomes the selection only when the scroll stops. Each state also clears
        // userScrolling, so onScrolled does not select items passed on the way.
        when (scrollState) {
            ScrollTrackingSmoothScroller.ScrollState.SCROLLING -> {

            }
            ScrollTrackingSmoothScroller.ScrollState.IDLE -> {
                viewModel.setFootprint(newHighlightedFootprint)
            }
        }
        userScrolling = false
    }

    private fun snapToCenteredFootprint(recyclerView: RecyclerView) {
        val currentFootprint = viewModel.footprintLiveData.value
        val centeredFootprint = getCenteredFootprint(recyclerView)

        // Compared by id so the vibration and selection update fire once per change of centered
        // item, not on every scrolled frame.
        if (currentFootprint?.footprintId != centeredFootprint?.footprintId) {
            vibrateHeavy(requireContext())
            viewModel.setFootprint(centeredFootprint)
        }
    }

    // Fades the details out while the list is scrolled between 20 and 120 px.
    private fun updateDetailsAlpha(recyclerView: RecyclerView) {
        val container = binding.tripSliderDetails
        val scrollX = recyclerView.computeHorizontalScrollOffset()

        val low = scrollX <= 20
        val high = scrollX >= 120
        when {
            low -> {
                container.alpha = 1f
                binding.tripSliderDetails.visibility = View.VISIBLE
            }
            high -> {
                container.alpha = 0f
                // Past 120 px the details leave the layout with GONE instead of only turning
                // transparent.
                binding.tripSliderDetails.visibility = View.GONE
            }
            else -> {
                // Example: scrollX 70 gives 1 - 50/100 = 0.5 alpha.
                container.alpha = 1f - ((scrollX - 20).toFloat() / 100)
                binding.tripSliderDetails.visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the list position in the view model so onResume can restore it.
        viewModel.setListState(binding.tripSliderRecyclerView.toScrollState())
    }

    override fun onResume() {
        super.onResume()

        viewModel.listState?.let {
            // Relies on the saved state carrying a position. The selection is reapplied in a later
            // message on the view's queue, after the restore call.
            binding.tripSliderRecyclerView.layoutManager?.scrollToPosition(it.position!!)
            binding.tripSliderRecyclerView.post {
                viewModel.footprintLiveData.value?.let { footprint ->
                    adapter.state.selected = footprint
                }
            }
        }

        // Starts the wait for the initial highlighted footprint unless it has already arrived.
        loadHighlightedFootprint()
        viewModel.resolvePosition()
    }

    private fun getParentViewModelOwner(): Fragment {
        // Scopes the view model to the parent fragment; requireParentFragment throws
        // IllegalStateException when this fragment is not nested.
        return requireParentFragment()
    }

    private fun getTripKey(): ParametersHolder {
        // The id stored by newInstance becomes the view model's Koin parameter; the !! requires
        // that argument to be present.
        return parametersOf(requireArguments().getString(ARG_ID)!!)
    }

    private fun findCenteredPosition(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, firstVisiblePosition: Int, lastVisiblePosition: Int): Int {
        // Example: width 1000 gives a center of 500, so a child spanning 400 to 600 has distance 0
        // and wins. Ties keep the earlier position. With no child found, the first visible
        // position is returned, which can be RecyclerView.NO_POSITION.
        val recyclerCenter = recyclerView.width / 2
        var closestItemPosition = firstVisiblePosition
        var closestDistance = Int.MAX_VALUE

        for (position in firstVisiblePosition..lastVisiblePosition) {
            val child = layoutManager.findViewByPosition(position) ?: continue
            val childCenter = (child.left + child.right) / 2
            val distance = abs(childCenter - recyclerCenter)
            if (distance < closestDistance) {
                closestDistance = distance
                closestItemPosition = position
            }
        }
        return closestItemPosition
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must exist before bindTripDetails, which binds the header once from the
        // current map before the observers add later updates.
        binding = TripDetailBinding2.inflate(inflater, container, false)

        bindTripDetails()
        setupRecyclerAndObservers()
        setupScrollListener()

        return binding.root
    }

    companion object {
        private const val ARG_ID = "arg_id"
        private const val AVATAR_WIDTH_DP = 32f

        fun newInstance(navArgs: TripNavArgs): TripSliderFragment {
            // Stores the trip id under ARG_ID, which getTripKey reads when the view model is
            // created.
            return TripSliderFragment().apply { arguments = Bundle().apply { putString(ARG_ID, navArgs.id) } }
        }

    }
}
