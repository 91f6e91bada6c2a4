/*
 * Drives a trip header made of a three-page ViewPager2 with a dot indicator, a Glide-loaded hero
 * image and action buttons. Construction runs three steps in order: install the adapter and
 * initial page, link the indicator, then route button clicks to TripHeaderCallbacks. After that,
 * each bind call sizes the header from the view state, loads the image when its URL changes,
 * registers the scroll and selection listener once, updates buttons and stats, and finally
 * forwards the state to the adapter. The flags animationStarted, lastImageUrl and
 * pageListenerRegistered carry state across repeated binds.
 */
package com.zenvalio.features.trip.tripHeader

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import app.ui.binding.ViewPagerScreenBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.trip.TripViewModel.TripViewState

import kotlin.math.max

class TripHeaderViewHolder private constructor(
    private val binding: ViewPagerScreenBinding,
    private val callbacks: TripHeaderCallbacks,
) : ViewHolderBase(binding.tripHeader) {

    /**
     * Implemented by the host; it supplies the initial page and a Context, which the adapter casts
     * to FragmentActivity, and it receives every user action and page change.
     */
    interface TripHeaderCallbacks {
        fun onBookPressed()
        fun getInitialPage(): Int
        fun onFollowPressed()
        fun onSharePressed()
        fun onExtraPressed()
        fun onOptionPressed()
        fun onPageSelected(index: Int)
        fun getContext(): Context
        fun onImageLoaded()
        fun onVideoPressed()
        fun onMorePressed()
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            callbacks: TripHeaderCallbacks,
        ): TripHeaderViewHolder {
            // Passing the parent with attachToRoot false gives the root layout params from the
            // parent without adding it to the parent.
            val binding = ViewPagerScreenBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return TripHeaderViewHolder(binding, callbacks)
        }
    }

    /**
     * Per-holder flags that keep repeated bind calls from restarting the zoom, reloading the same
     * image or stacking page listeners.
     */
    private var animationStarted = false
    private var lastImageUrl: String? = null
    private var pageListenerRegistered = false

    init {
        // Order matters: bindViewPager reads the adapter's item count, so the adapter must be
        // installed first.
        setupViewPager()
        bindViewPager()
        bindButtonClicks()
    }

    private fun bindButtonClicks() {
        binding.bookButton.setOnClickListener { onBookButtonClick() }
        binding.footerFrame.setOnClickListener { onShareButtonClick() }
        binding.followButton.setOnClickListener { onFollowButtonClick() }
        binding.pagerFrame.setOnClickListener { onOptionButtonClick() }
        binding.videoButton.setOnClickListener { onVideoButtonClick() }
    }

    private fun onBookButtonClick() = callbacks.onBookPressed()
    private fun onShareButtonClick() = callbacks.onSharePressed()
    private fun onFollowButtonClick() = callbacks.onFollowPressed()
    private fun onOptionButtonClick() = callbacks.onOptionPressed()
    private fun onVideoButtonClick() = callbacks.onVideoPressed()

    private fun resetFollowState() {
    }

    private fun applyBlur(positionOffset: Float) {
        // Ne rien faire si la version Android est inférieure à 12 (API 31)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        // The blur ramps over the second half of the swipe: an offset of 0.75 gives (0.25 / 0.5) ×
        // 50 = 25, and 1.0 gives 50. At 0.5 or below, any effect is cleared.
        if (positionOffset > 0.5f) {
            val blurRadius = (positionOffset - 0.5f) / 0.5f * 50f
            val blurEffect = RenderEffect.createBlurEffect(
                blurRadius.coerceIn(0f, 50f),
                blurRadius.coerceIn(0f, 50f),
                Shader.TileMode.CLAMP,
            )
            binding.heroImage.setRenderEffect(blurEffect)
        } else {
            binding.heroImage.setRenderEffect(null)
        }
    }

    private fun bindViewPager() {
        // The indicator follows the pager: one dot per page, the selected page's dot marked.
        binding.pageIndicator.count = binding.viewPager.adapter?.itemCount ?: 0
        // This is one of two page-change callbacks on the pager; the other, from
        // registerPageListener, handles blur and reports selection to the host.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.pageIndicator.setSelected(position)
            }
        })
    }

    private fun setupViewPager() {
        binding.viewPager.adapter = TripHeaderViewPagerAdapter(callbacks)
        // With three pages and a limit of 2, every page stays created around any current page.
        binding.viewPager.offscreenPageLimit = 2 // Précharge les 2 fragments à gauche et à droite

        // Positionne le pager sur la page initiale
        val initialPage = callbacks.getInitialPage()
        binding.viewPager.setCurrentItem(initialPage, false)
        applyBlur(initialPage.toFloat()) // Prend en compte l'index initial pour appliquer du blur
    }

    private fun loadHeaderImage(trip: Map, height: Int, animate: Boolean) = binding.run {
        // The URL is recorded before loading so that binds arriving during the load don't start it
        // again; onLoadFailed clears it so the next bind retries.
        if (trip.picture == null || lastImageUrl == trip.picture) return@run
        lastImageUrl = trip.picture

        // The request is a square of this size, e.g. a 860 px header minus a 40 px margin gives
        // 820 × 820.
        val imageHeight = height - root.resources.getDimensionPixelSize(
            R.dimen.margin_hero_image
        )

        Glide.with(root.context)
            .asBitmap()
            .load(trip.picture)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(imageHeight, imageHeight)
            .apply(RequestOptions().error(R.drawable.network_image_placeholder))
            .transition(BitmapTransitionOptions.withCrossFade(150))
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Only the first successful load with animate set plays the 5-second zoom from
                    // 1 to 1.15 and reports onImageLoaded. Every other load jumps straight to the
                    // final 1.15 scale, so the image looks the same once the animation would have
                    // ended.
                    if (animate && !animationStarted) {
                        val animator = ValueAnimator.ofFloat(1f, 1.15f).apply {
                            duration = 5000
                            addUpdateListener { animation ->
                                val scale = animation.animatedValue as Float
                                heroImage.scaleX = scale
                                heroImage.scaleY = scale
                            }
                        }
                        animator.start()
                        animationStarted = true
                        callbacks.onImageLoaded()
                    } else {
                        heroImage.scaleX = 1.15f
                        heroImage.scaleY = 1.15f
                    }
                    // Returning false lets Glide go on and set the bitmap into heroImage with the
                    // cross-fade.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean,
                ): Boolean {
                    lastImageUrl = null
                    return false
                }
            })
            .into(heroImage)
    }

    /**
     * Owners see book and video buttons, and others see the follow button. The follow button's
     * icon, label and weight switch on isFollowing.
     */
    private fun updateActionButtons(isTripOwner: Boolean, isFollowing: Boolean) {
        with(binding) {
            followButton.setVisible(!isTripOwner)
            bookButton.setVisible(isTripOwner)
            followButton.setVisible(!isTripOwner)
            videoButton.setVisible(isTripOwner)
            followButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    root.context,
                    (isFollowing).pick(R.drawable.symbol_liked, R.drawable.symbol_active)
                ),
                null,
                null,
                null
            )
            followButton.setText(
                (isFollowing).pick(R.string.trip_page_button_following, R.string.trip_page_button_follow)
            )
            followButton.typeface = Typeface.create(
                followButton.typeface,
                (isFollowing).pick(Typeface.NORMAL, Typeface.BOLD)
            )
        }

        resetFollowState()
    }

    /**
     * The card and the pager both get the computed height, and the card's minimum is raised to
     * match.
     */
    private fun setHeaderHeight(height: Int) = binding.run {
        cardFrameTwo.minimumHeight = height
        cardFrameTwo.layoutParams.height = height
        viewPager.layoutParams.height = height
    }

    private fun updateAdapter(viewState: TripViewState) {
        // The cast relies on setupViewPager having installed a TripHeaderViewPagerAdapter.
        val adapter = binding.viewPager.adapter as TripHeaderViewPagerAdapter
        adapter.dispatchViewState(viewState)
    }

    private fun applyViewState(viewState: TripViewState, animate: Boolean) {
        // The header ends just above the bottom tabs, minus the rounded background offset, but is
        // never shorter than the minimum height. For example, tabs at Y 900 with a 40 offset give
        // 860, unless the minimum is larger.
        val headerHeight = max(
            viewState.bottomTabsContainerLocationY - binding.root.resources.getDimension(
                R.dimen.trip_offset_round_background
            ),
            binding.root.resources.getDimension(
                R.dimen.trip_header_minimum_height
            )
        ).toInt()

        // Mise à jour de la hauteur du header
        setHeaderHeight(headerHeight)

        // Charger l'image uniquement si elle a changé
        loadHeaderImage(viewState.trip, headerHeight, animate)

        // Configurer le listener du ViewPager
        registerPageListener()

        // Mettre à jour le bouton d'action en fonction de l'état du voyage
        updateActionButtons(viewState.isTripOwner, viewState.isFollowing)

        bindTripDetails(viewState.trip)
    }

    private fun registerPageListener() {
        // bind runs on every view state, so the flag keeps this callback from being registered
        // again.
        if (pageListenerRegistered) return
        pageListenerRegistered = true
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Position is the left page during a swipe, so only moves between pages 0 and 1
                // drive the blur.
                if (position >= 1) return // Flou uniquement en quittant la première page
                applyBlur(positionOffset)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                callbacks.onPageSelected(position)
            }
        })
    }

    private fun bindTripDetails(trip: Map) {
        // A missing stat shows as "-" rather than an empty label.
        binding.labelTwo.text = trip.statsFootprints ?: "-"
        binding.labelOne.text = trip.statsDays ?: "-"
        binding.labelThree.text = trip.statsLikes ?: "-"
        binding.labelFour.text = trip.statsPhotos ?: "-"
    }

    /**
     * Header views are updated first, then the same state goes to the page fragments; that
     * forwarding is asynchronous.
     */
    fun bind(viewState: TripViewState, animate: Boolean) {
        applyViewState(viewState, animate)
        updateAdapter(viewState)
    }
}
