package com.zenvalio.app.attachmentPreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import analytics.AnalyticsTracker

import com.zenvalio.app.BaseActivity
import com.zenvalio.app.R
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.app.shared.galleryItem.AttachmentActions
import com.zenvalio.app.shared.galleryItem.GalleryGestureListener
import com.zenvalio.datamodel.ImageMetaData

import preview.ActivityCallbacks
import preview.AttachmentPagerAdapter
import preview.PagerCoordinator
import preview.SheetController

import databinding.ActivityPreviewBinding

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.Calendar

import kotlin.math.roundToInt

/**
 * Activity for previewing and managing attachments. It displays a ViewPager
 * of images and coordinates gestures, menu items and the page indicator.
 */
class AttachmentPreviewActivity : BaseActivity(), AttachmentActions, ActivityCallbacks {
    private lateinit var binding: ActivityPreviewBinding
    lateinit var pagerAdapter: AttachmentPagerAdapter
    lateinit var pageIndicatorAdapter: PageIndicatorAdapter
    private val locationProvider = "manual"
    val sheetController by lazy { SheetController(this) }
    val viewModel: AttachmentPreviewViewModel by viewModel()
    private val galleryViewModel: GalleryItemViewModel by viewModels()
    /**
     * Lazy because it reads binding and thumbnailSize, so it must not be touched before onCreate
     * has inflated binding.
     */
    private val gestureDetector by lazy { GestureDetector(this, GalleryGestureListener(viewModel, thumbnailSize, binding.galleryPager.getViewPager2(), null)) }
    private val pagerCoordinator by lazy { PagerCoordinator(this, binding.galleryPager.getViewPager2(), viewModel, galleryViewModel) }
    /**
     * 140dp rounded to whole pixels (at density 2.75 that is 385px). dispatchTouchEvent uses it as
     * the vertical drag distance that closes the screen.
     */
    private val thumbnailSize by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            140f,
            resources.displayMetrics
        ).roundToInt().toFloat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers the activity transitions on API 34 and above.
        overrideTransitions()

        // Runs before anything below reads stateFlow.value, which is dereferenced with !!
        // throughout.
        viewModel.onCreated()

        sheetController.setup(layoutInflater)

        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // finish() only schedules closing, so the setup below still runs and still reads items and
        // currentIndex from the state.
        if (viewModel.stateFlow.value!!.shouldClose) {
            // Close if necessary
            finish()
        }

        // Registered disabled, so the dispatcher skips it and back falls through to the default
        // handling until it is enabled.
        onBackPressedDispatcher.addCallback(this, false) { handleBackPress(this) }

        setupPageIndicator()
        setupPager()
        observePagerEnabled()
    }

    /**
     * Sets up the bottom page indicator and ensures the correct page is
     * selected when the layout is ready.
     */
    private fun setupPageIndicator() {
        pageIndicatorAdapter = PageIndicatorAdapter(
            viewModel.stateFlow.value!!.items,
            viewModel.pageIndicatorSource,
            pageIndicatorListener = object : PageIndicatorListener {
                override fun onPageClicked(position: Int) {
                    binding.galleryPager.getViewPager2()?.setCurrentItem(position, true)
                    // Also set here because onPageSelected skips its update while the indicator is
                    // computing layout.
                    pageIndicatorAdapter.setSelectedPosition(position)
                }
            },
        )

        binding.pageIndicatorView.apply {
            adapter = pageIndicatorAdapter
            layoutManager = LinearLayoutManager(this@AttachmentPreviewActivity, LinearLayoutManager.HORIZONTAL, false)
            // Adjust the indicator's constraints once it is attached
            if (isAttachedToWindow) {
                adjustIndicatorConstraints()
            } else addOnAttachStateChangeListener(AttachStateListener(this, this@AttachmentPreviewActivity))
        }

        // Defer scrolling to the current page until after the RecyclerView performs its layout pass.
        binding.pageIndicatorView.post {
            scrollToPage(viewModel.stateFlow.value!!.currentIndex)
        }
    }

    /**
     * Initializes the ViewPager2 that displays attachment fragments and
     * registers its page change callback.
     */
    private fun setupPager() {
        pagerAdapter = AttachmentPagerAdapter(
            activity = this,
            items = viewModel.run { stateFlow.value!!.items.toMutableList() },
            coordinator = pagerCoordinator,
        )

        binding.galleryPager.bind(viewModel, this)
        binding.galleryPager.getViewPager2()?.adapter = pagerAdapter

        binding.galleryPager.getViewPager2()?.let { pager ->
            // start at current page without animation
            pager.setCurrentItem(viewModel.stateFlow.value!!.currentIndex, /* animate= */ false)
        }

        // Registered after the initial setCurrentItem, so that first jump does not go through this
        // callback; the indicator is scrolled by the post in setupPageIndicator instead.
        binding.galleryPager.getViewPager2()?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Ensure we don't attempt to update the RecyclerView while it's computing layout
                if (binding.pageIndicatorView.isComputingLayout) return
                pageIndicatorAdapter.setSelectedPosition(position)
                scrollToPage(position)
            }
        })
    }

    /**
     * Invoked by the back pressed callback. Closes the activity and returns
     * the result to the caller.
     */
    private fun handleBackPress(onBackPressed: OnBackPressedCallback) {
        finishWithResult()
    }

    override fun deleteAttachment(v: View) {
        sheetController.dismiss()
        val path = viewModel.stateFlow.value!!.currentItem
        if (path != null) viewModel.removeAttachment(path)
        // With no current item nothing is removed and the screen closes; otherwise it closes once
        // the last item is gone, and only then are both adapters left untouched.
        if (viewModel.stateFlow.value!!.items.isEmpty() || path == null) {
            // Close with results
            finishWithResult()
        } else {
            // Both adapters hold their own copies, so each must drop the item separately.
            pagerAdapter.removeItem(path)
            pageIndicatorAdapter.removeItem(path)
        }
    }

    override fun editCaption(v: View) {
        sheetController.dismiss()
        viewModel.editCaption()
    }

    override fun useAttachmentTimestamp(v: View) {
        sheetController.dismiss()
        // Returns silently, with the sheet already dismissed, when there is no current item or it
        // has no timestamp.
        val meta = getMetaData() ?: return
        val timestamp = meta.timestamp ?: return

        try {
            // Update the calendar with the timestamp
            Calendar.getInstance().apply {
                timeInMillis = timestamp
            }

            // Update the timestamp display in the asset
            updateTimestampDisplay()

            showMessage(resources.getString(R.string.preview_timestamp_use_success), 0)
        } catch (e: Exception) {
            "Timestamp: $timestamp"

            showMessage(resources.getString(R.string.preview_timestamp_use_failed), 0)
        }
    }

    override fun attachmentPreview(v: View) {
    }

    override fun useAttachmentLocation(v: View) {
        sheetController.dismiss()
        getMetaData() ?: return
        val lat = getMetaData()!!.lat
        val lng = getMetaData()!!.lng
        // Both coordinates are required; a missing one leaves the location unchanged.
        if (lng == null || lat == null) return

        try {
            val loc = Location(locationProvider).apply {
                latitude = lat
                longitude = lng
                accuracy = 0f
            }

            // The success message is shown before setLocation; an IllegalArgumentException
            // anywhere in the block shows the failure message instead.
            showMessage(resources.getString(R.string.preview_location_use_success), 0)
            viewModel.setLocation(loc)
        } catch (e: IllegalArgumentException) {
            showMessage(resources.getString(R.string.preview_location_use_failed), 0)
        }
    }

    private fun updateTimestampDisplay() {
        if (getMetaData()?.timestamp == null) return

        // Update the timestamp display in the asset
        val calendar = Calendar.getInstance().apply {
            timeInMillis = getMetaData()!!.timestamp!!
        }
        // The same string goes to all three date fields, and dateFullDay is false because the
        // string carries a time of day.
        val dateStr = formatDate(calendar)
        viewModel.footprint.dateString = dateStr
        viewModel.footprint.dateUTC = dateStr
        viewModel.footprint.dateLocal = dateStr
        viewModel.footprint.dateFullDay = false
    }

    override fun adjustIndicator() {
    }

    private fun scrollToPage(position: Int) {
        // Ensure we don't interfere with RecyclerView layout calculations
        if (!binding.pageIndicatorView.isComputingLayout) {
            pageIndicatorAdapter.setSelectedPosition(position)
        }

        val itemSize = resources.getDimensionPixelSize(R.dimen.page_item_size)
        val screenWidth = resources.displayMetrics.widthPixels
        val itemMargin = resources.getDimensionPixelSize(R.dimen.page_item_margin)
        // Left offset that centres an item. With a 1080px screen, 120px items and an 8px margin:
        // 540 - 60 - 8 = 472.
        val desiredXPos = (screenWidth / 2) - (itemSize / 2) - itemMargin
        // Captured before the post, so the posted delta is relative to the offset at call time.
        val currentScroll = binding.pageIndicatorView.computeHorizontalScrollOffset()
        // Page 10 gives 1200 - 472 = 728; early pages give negative targets, and the RecyclerView
        // stops at its start edge.
        val targetScrollX = (position * itemSize) - desiredXPos

        // Always use post to ensure calculation happens after current layout pass
        binding.pageIndicatorView.post {
            val relativeScrollX = targetScrollX - currentScroll
            binding.pageIndicatorView.smoothScrollBy(relativeScrollX, 0)
        }
    }

    private fun adjustIndicatorConstraints() {
        // Margins are not counted. Eight 120px items give 960px, below a 1080px screen, so the row
        // is centred.
        val totalWidth = pageIndicatorAdapter.itemCount * resources.getDimensionPixelSize(R.dimen.page_item_size)
        val screenWidth = resources.displayMetrics.widthPixels

        val constraintSet = ConstraintSet().apply {
            clone(binding.indicatorContainer)
            // If content fits, center it
            if (totalWidth < screenWidth) {
                setHorizontalBias(binding.pageIndicatorView.id, 0.5f)
            } else {
                // Otherwise anchor to start
                setHorizontalBias(binding.pageIndicatorView.id, 0f)
            }
        }
        constraintSet.applyTo(binding.indicatorContainer)
    }

    private class AttachStateListener(
        private val view: View,
        private val activity: AttachmentPreviewActivity,
    ) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            activity.adjustIndicatorConstraints()
        }

        override fun onViewDetachedFromWindow(v: View) {
            /* no-op */
        }
    }

    /**
     * Intercepts touches to coordinate drag-to-dismiss and pager interactions.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Drag-to-dismiss only applies while vertical sliding is enabled; otherwise touches follow
        // normal dispatch.
        if (!viewModel.isFragmentVerticalSlidingEnabledFlow().value!!) {
            // Forward events (e.g., menu clicks, navigation)
            return super.dispatchTouchEvent(ev)
        }

        // Multi-touch and null events skip the gesture detector entirely.
        if (ev == null || ev.pointerCount != 1) {
            // Only one finger works for these interactions.  If anything else, forward it
            return super.dispatchTouchEvent(ev)
        }

        if (ev.action == MotionEvent.ACTION_UP) {
            /* User is lifting their finger... */
            if (viewModel.stateFlow.value!!.isVerticalSliding) {
                // Strictly greater than thumbnailSize; a drag of exactly that distance springs
                // back.
                if (viewModel.stateFlow.value!!.slideDistance > thumbnailSize) {
                    // ...Dragged far enough to close the activity
                    finishWithResult()
                    // The lifting event is consumed here and not passed to super.
                    return true
                }
            }

            // Animate the pager back regardless of how they interacted with it
            resetPagerTranslation()
        } else {
            /* User has not lifted their finger... */

            if (!viewModel.stateFlow.value!!.isVerticalSliding && viewModel.stateFlow.value!!.isInMotion) {
                // forward events (e.g., menu clicks, navigation)
                return super.dispatchTouchEvent(ev)
            }

            if (gestureDetector.onTouchEvent(ev)) {
                /*...Gesture Detector is handling a touch event...*/
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishWithResult()
                true
            }
            R.id.action_die -> {
                // Prevent entering when asset hasn't loaded
                if (viewModel.stateFlow.value?.currentItem == null) return true
                sheetController.show(
                    viewModel.stateFlow.value!!.currentItem!!,
                    allowPrivate = false,
                    isAddingNew = false,
                    callback = { isChecked -> onPrivateToggled(isChecked) },
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_preview_menu, menu)
        return true
    }

    /** Animates the main pager back to its default vertical position. */
    fun resetPagerTranslation() {
        // Clears the sliding state before animating; -1f is the slide distance used for no slide.
        viewModel.updateState(isVerticalSliding = false, slideDistance = -1f)
        // Animates from the current offset to 0 over 200ms. The pager and vertical sliding are
        // re-enabled only when the animation ends.
        val animator = ValueAnimator.ofFloat(binding.galleryPager.getViewPager2()!!.translationY, 0f).apply {
            addUpdateListener { updateSlideTranslation(it) }
            duration = 200L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Re-enable the pager after the animation finishes
                    viewModel.updatePagerEnabled(true)
                    viewModel.updateFragmentVerticalSlidingEnabled(true)
                }
            })
        }
        animator.start()
    }

    override fun onResume() {
        super.onResume()
        get<AnalyticsTracker>().logEvent(
            "screen_view",
            mapOf(
                "screen_name" to "attachment_preview",
                "screen_class" to "AttachmentPreviewActivity",
            ),
        )
    }

    override fun invalidateMenu() {
        invalidateOptionsMenu()
    }

    /**
     * Updates the model when the "private" menu item is toggled in the bottom
     * sheet.
     */
    private fun onPrivateToggled(checked: Boolean) {
        setPrivateFlag(checked)
    }

    /**
     * Applies the private flag state to the current asset and refreshes the
     * page indicator.
     */
    fun setPrivateFlag(checked: Boolean) {
        // Changes the current item in place, then hands the same object to the view model and the
        // indicator.
        viewModel.stateFlow.value?.currentItem?.let { meta ->
            meta._private = checked
            viewModel.updateAttachment(meta)

            // Update the page indicator icon
            pageIndicatorAdapter.updateItem(meta)
        }
    }

    /**
     * Subscribes to [AttachmentPreviewViewModel.isPagerEnabledFlow] and
     * enables or disables user input on the internal `ViewPager2`.
     */
    private fun observePagerEnabled() {
        viewModel.isPagerEnabledFlow().observe(this) { enabled ->
            binding.galleryPager.getViewPager2()?.isUserInputEnabled = enabled
        }
    }

    /**
     * Applies the animated value as the pager's vertical translation.
     */
    private fun updateSlideTranslation(animation: ValueAnimator) {
        binding.galleryPager.getViewPager2()!!.translationY = animation.animatedValue as Float
    }

    /**
     * Registers activity-level transitions on Android 14 and above.
     */
    private fun overrideTransitions() {
        // API 34 and above use overrideActivityTransition registered from onCreate; finish()
        // covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.no_transition, R.anim.alpha_fade_out)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.alpha_fade_out, R.anim.preview_close)
        }
    }

    /**
     * Finish the activity and, below Android 14, replace the default
     * transition.
     */
    override fun finish() {
        super.finish()
        // overridePendingTransition applies to the transition just started, so it must follow
        // super.finish().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(R.anim.alpha_fade_out, R.anim.preview_close)
        }
    }

    private fun finishWithResult() {
        // Attempt to return last-seen values
        val intent = Intent().apply {
            // These extra keys must match the ones the caller reads.
            putExtra("com.zenvalio.app.BUNDLE_ASSETS_FOOTPRINT", viewModel.footprint)
            viewModel.locationState.value?.let {
                if (it.location != null) {
                    val time = viewModel.locationState.value!!.location
                    putExtra("com.zenvalio.app.BUNDLE_ASSETS_LOCATION", time)
                }
            }
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Throws if the state has no value; returns null when there is no current item.
     */
    private fun getMetaData(): ImageMetaData? = viewModel.stateFlow.value!!.currentItem

    /**
     * Year, month, day, then a 24-hour time, each field zero-padded to at least two digits.
     * Calendar.MONTH counts from 0, hence the +1.
     */
    private fun formatDate(calendar: Calendar): String = String.format(
        "%02d-%02d-%02d %02d:%02d:%02d",
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        calendar.get(Calendar.SECOND),
    )
}
