package com.zenvalio.features.attachmentPreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import app.attachmentpreview.AttachmentPreviewActions
import app.attachmentpreview.AttachmentPreviewBinding
import app.attachments.ui.AttachmentAdapter
import app.attachments.ui.AttachmentViewHolder
import app.attachments.ui.ImagePagerAdapter
import app.gallery.AttachmentMenuHandler
import app.gallery.AttachmentOptionsSheet
import app.gallery.media.GalleryGestureListener
import app.gallery.media.PagerItemStateViewModel
import app.ui.actionbar.ActionBarHelper
import app.ui.binding.GalleryItemBinding
import app.ui.fragments.BaseFragment
import attachmentpreview.AttachmentPreviewViewModel
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.ui.MainActivity
import com.zenvalio.ui.galleryItem.AttachmentActions

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import kotlin.math.roundToInt

/**
 * Screen for previewing and managing the attachments of the footprint being edited. It displays a
 * ViewPager of the attachments and coordinates gestures, menu items and the page indicator. The
 * result goes back under the editor's request key "112".
 */
class AttachmentPreviewFragment : BaseFragment(true), AttachmentActions {
    private lateinit var binding: GalleryItemBinding
    lateinit var adapter: ImagePagerAdapter
    lateinit var pageIndicatorAdapter: AttachmentAdapter
    val viewModel: AttachmentPreviewViewModel by viewModel {
        parametersOf(requireArguments().getString("navArgsId"))
    }
    override val appBarProvider: AttachmentPreviewViewModel
        get() = viewModel
    override val screenName: String
        get() = "attachment_preview"
    private val itemViewModel: PagerItemStateViewModel by viewModels()
    val galleryHelper by lazy { AttachmentPreviewActions(this) }
    val indicatorHelper by lazy { AttachmentOptionsSheet(requireActivity(), galleryHelper) }
    private lateinit var pagerCallbacks: AttachmentPreviewBinding
    private val menuProvider by lazy { AttachmentMenuHandler(this) }
    private var actionBar: ActionBarHelper? = null

    /**
     * Built in onCreateView from each new binding, so it must not be touched before
     * onCreateView has inflated binding.
     */
    private lateinit var gestureDetector: GestureDetector

    /**
     * 140dp rounded to whole pixels (at density 2.75 that is 385px). The touch handler uses it as
     * the vertical drag distance that closes the screen.
     */
    private val thumbnailSize by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            140f,
            resources.displayMetrics
        ).roundToInt().toFloat()
    }

    /** The attachment the pager shows, or null while there is none. */
    val imageMetaData: ImageMetaData?
        get() = viewModel.state.value?.getCurrentImage()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before anything below reads state.value, which is dereferenced with !! throughout.
        viewModel.reloadIfEmpty()

        indicatorHelper.inflateContent(layoutInflater)

        binding = GalleryItemBinding.inflate(inflater, container, false)
        pagerCallbacks = AttachmentPreviewBinding(this, binding.galleryPager.viewPager2, viewModel, itemViewModel)
        gestureDetector = GestureDetector(requireContext(), GalleryGestureListener(viewModel, thumbnailSize, binding.galleryPager.viewPager2, null))

        actionBar = viewModel.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.includedLayout.appBarLayout, true)
        ).apply { applyConfigDefaults(title = getString(R.string.editor_edit_photos), onNavigationClick = ::finishWithResult) }

        setupPageIndicator()
        setupPager()
        observePagerEnabled()
        setupTouchListener()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The setup in onCreateView has already run and read images and the index from the
        // state; popBackStack then closes the screen.
        if (viewModel.state.value!!.isIndexOutOfBounds()) {
            // Close if necessary
            navigator.popBackStack()
        }

        // Tied to the view's lifecycle, so the dispatcher drops it with the view.
        mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) { handleBackPress(this) }
    }

    /**
     * Sets up the bottom page indicator and ensures the correct page is
     * selected when the layout is ready.
     */
    private fun setupPageIndicator() {
        pageIndicatorAdapter = AttachmentAdapter(
            viewModel.state.value!!.images,
            viewModel.state.value!!.imageIndex,
            object : AttachmentViewHolder.ItemClickListener {
                override fun onItemClick(position: Int) {
                    binding.galleryPager.viewPager2?.setCurrentItem(position, true)
                    // Also set here because onPageSelected skips its update while the indicator is
                    // computing layout.
                    pageIndicatorAdapter.setSelectedPosition(position)
                }
            },
        )

        binding.recyclerView.apply {
            adapter = pageIndicatorAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // Adjust the indicator's constraints once it is attached
            if (isAttachedToWindow) {
                adjustIndicatorConstraints()
            } else addOnAttachStateChangeListener(AttachStateListener(this, this@AttachmentPreviewFragment))
        }

        // Defer scrolling to the current page until after the RecyclerView performs its layout pass.
        binding.recyclerView.post {
            scrollToPage(viewModel.state.value!!.imageIndex)
        }
    }

    /**
     * Initializes the ViewPager2 that displays attachment fragments and
     * registers its page change callback.
     */
    private fun setupPager() {
        adapter = ImagePagerAdapter(
            this,
            viewModel.run { state.value!!.images.toMutableList() },
            pagerCallbacks,
        )

        binding.galleryPager.bind(viewModel, this)
        binding.galleryPager.viewPager2?.adapter = adapter

        binding.galleryPager.viewPager2?.let { pager ->
            // start at current page without animation
            pager.setCurrentItem(viewModel.state.value!!.imageIndex, /* animate= */ false)
        }

        // Registered after the initial setCurrentItem, so that first jump does not go through this
        // callback; the indicator is scrolled by the post in setupPageIndicator instead.
        binding.galleryPager.viewPager2?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Ensure we don't attempt to update the RecyclerView while it's computing layout
                if (binding.recyclerView.isComputingLayout) return
                pageIndicatorAdapter.setSelectedPosition(position)
                scrollToPage(position)
            }
        })
    }

    /**
     * Invoked by the back pressed callback. Closes the screen and returns
     * the result to the caller.
     */
    private fun handleBackPress(onBackPressed: OnBackPressedCallback) {
        finishWithResult()
    }

    override fun adjustIndicator() {
    }

    private fun scrollToPage(position: Int) {
        // Ensure we don't interfere with RecyclerView layout calculations
        if (!binding.recyclerView.isComputingLayout) {
            pageIndicatorAdapter.setSelectedPosition(position)
        }

        val itemSize = resources.getDimensionPixelSize(R.dimen.page_item_size)
        val screenWidth = resources.displayMetrics.widthPixels
        val itemMargin = resources.getDimensionPixelSize(R.dimen.page_item_margin)
        // Left offset that centres an item. With a 1080px screen, 120px items and an 8px margin:
        // 540 - 60 - 8 = 472.
        val desiredXPos = (screenWidth / 2) - (itemSize / 2) - itemMargin
        // Page 10 gives 1200 - 472 = 728; early pages give negative targets, and the RecyclerView
        // stops at its start edge.
        val targetScrollX = (position * itemSize) - desiredXPos

        // Always use post to ensure calculation happens after current layout pass
        binding.recyclerView.post {
            // Read inside the post, so the delta is relative to the offset when it runs.
            val currentScroll = binding.recyclerView.computeHorizontalScrollOffset()
            val relativeScrollX = targetScrollX - currentScroll
            binding.recyclerView.smoothScrollBy(relativeScrollX, 0)
        }
    }

    private fun adjustIndicatorConstraints() {
        // Margins are not counted. Eight 120px items give 960px, below a 1080px screen, so the row
        // is centred.
        val totalWidth = pageIndicatorAdapter.itemCount * resources.getDimensionPixelSize(R.dimen.page_item_size)
        val screenWidth = resources.displayMetrics.widthPixels

        val constraintSet = ConstraintSet().apply {
            clone(binding.contentLayout)
            // If content fits, center it
            if (totalWidth < screenWidth) {
                setHorizontalBias(binding.recyclerView.id, 0.5f)
            } else {
                // Otherwise anchor to start
                setHorizontalBias(binding.recyclerView.id, 0f)
            }
        }
        constraintSet.applyTo(binding.contentLayout)
    }

    private class AttachStateListener(
        private val view: View,
        private val fragment: AttachmentPreviewFragment,
    ) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            fragment.adjustIndicatorConstraints()
        }

        override fun onViewDetachedFromWindow(v: View) {
            /* no-op */
        }
    }

    /**
     * Intercepts touches to coordinate drag-to-dismiss and pager interactions.
     */
    private fun setupTouchListener() {
        mainActivity.addTouchListener(this, object : MainActivity.TouchInterceptor {
            override fun onInterceptTouch(event: MotionEvent): Boolean {
                // Drag-to-dismiss only applies while vertical sliding is enabled; otherwise
                // touches follow normal dispatch.
                if (viewModel.swipeDownInProgress.value != true) {
                    return false
                }

                // Only one finger works for these interactions.
                if (event.pointerCount != 1) {
                    return false
                }

                val state = viewModel.state.value!!
                if (event.action == MotionEvent.ACTION_UP) {
                    /* User is lifting their finger... */
                    if (state.swipeDownInProgress) {
                        // Strictly greater than thumbnailSize; a drag of exactly that distance
                        // springs back.
                        if (state.gestureDistanceMovedY > thumbnailSize) {
                            // ...Dragged far enough to close the screen
                            finishWithResult()
                            return true
                        }
                    }

                    // Animate the pager back regardless of how they interacted with it
                    resetPagerTranslation()
                } else {
                    /* User has not lifted their finger... */
                    if (!state.swipeDownInProgress && state.pageScrollInProgress) {
                        return false
                    }

                    if (gestureDetector.onTouchEvent(event)) {
                        /*...Gesture Detector is handling a touch event...*/
                        return true
                    }
                }
                return false
            }
        })
    }

    /** Animates the main pager back to its default vertical position. */
    fun resetPagerTranslation() {
        // Clears the sliding state before animating; -1f is the slide distance used for no slide.
        viewModel.updateState(swipeDownInProgress = false, gestureStartY = -1f, gestureDistanceMovedY = 0f)
        // Animates from the current offset to 0 over 200ms. The pager and vertical sliding are
        // re-enabled only when the animation ends.
        val animator = ValueAnimator.ofFloat(binding.galleryPager.viewPager2!!.translationY, 0f).apply {
            addUpdateListener { updateSlideTranslation(it) }
            duration = 200L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Re-enable the pager after the animation finishes
                    viewModel.setPageScrollInProgress(true)
                    viewModel.setSwipeDownInProgress(true)
                }
            })
        }
        animator.start()
    }

    override fun onResume() {
        super.onResume()
        // Added on resume and removed on stop, so the options menu is there only while shown.
        actionBar?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    override fun onStop() {
        super.onStop()
        actionBar?.removeMenuProvider(menuProvider)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? MainActivity)?.removeTouchListener(this)
    }

    override fun invalidateMenu() {
        actionBar?.invalidateMenu()
    }

    /**
     * Subscribes to the view model's paging switch and enables or disables user input on the
     * internal `ViewPager2`.
     */
    private fun observePagerEnabled() {
        viewModel.pageScrollInProgress.observe(viewLifecycleOwner) { enabled ->
            binding.galleryPager.viewPager2?.isUserInputEnabled = enabled
        }
    }

    /**
     * Applies the animated value as the pager's vertical translation.
     */
    private fun updateSlideTranslation(animation: ValueAnimator) {
        binding.galleryPager.viewPager2!!.translationY = animation.animatedValue as Float
    }

    fun finishWithResult() {
        // Attempt to return last-seen values
        val result = Bundle().apply {
            // These keys must match the ones the caller reads.
            putParcelable("com.zenvalio.app.BUNDLE_ASSETS_FOOTPRINT", viewModel.footprintWithImages)
            viewModel.state2.value?.location?.let {
                putParcelable("com.zenvalio.app.BUNDLE_ASSETS_LOCATION", it)
            }
        }
        setFragmentResult("112", result)
        navigator.popBackStack()
    }
}
