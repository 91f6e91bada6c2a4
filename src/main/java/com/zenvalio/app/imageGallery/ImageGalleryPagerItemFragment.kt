/*
 * Shows a single gallery item (photo, video, GPX track or other attachment) as one page of the
 * image gallery pager, together with its caption, comment count and comment controls. The item's
 * metadata and pager index come from the fragment arguments, while the pager callbacks are handed
 * over by newInstance and kept in a fragment-scoped ViewModel so they outlive re-creation. A
 * lazily built GalleryItemLoader does the actual loading and owns the video and map controllers.
 * Per-item state lives in the pager's shared GalleryItemViewModel, is written through
 * updateLoadingAndLoadedState and mirrored back to the pager as PreloadItemAssets. onCreate must
 * run before onCreateView, and most lifecycle methods do nothing until the callbacks are
 * available.
 */
package com.zenvalio.app.imageGallery

import session.SessionManager
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.zenvalio.app.R
import com.zenvalio.app.shared.galleryItem.GalleryItemLoader
import com.zenvalio.app.shared.galleryItem.GalleryItemLoaderFactory
import com.zenvalio.app.shared.galleryItem.GalleryItemPreloader
import com.zenvalio.app.shared.galleryItem.GalleryItemView
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.PreloadItemAssets
import com.zenvalio.util.ViewUtils
import com.zenvalio.widget.TouchImageView
import databinding.ImageGalleryPagerItemBinding

/**
 * Loads one of the subviews of imagegallery depending on imageData
 */
class ImageGalleryPagerItemFragment : Fragment(), GalleryItemView {

    /**
     * The image and index go into the arguments and survive re-creation, but the callbacks are
     * only set on the field, so a re-created instance has none until onCreateView restores them
     * from callbacksViewModel.
     */
    companion object {
        @JvmStatic
        fun newInstance(image: ImageMetaData?, attachmentIndex: Int, fragmentCallbacks: ImageGalleryPagerCallbacks
        ): ImageGalleryPagerItemFragment {
            val f = ImageGalleryPagerItemFragment()
            val args = Bundle()
            args.putParcelable("image", image)
            args.putInt("attachment_index", attachmentIndex)
            f.arguments = args
            f.fragmentCallbacks = fragmentCallbacks
            return f
        }
    }

    /**
     * Position of this item in the pager; it keys the shared item state, the preload entries and
     * the page-change check.
     */
    private var attachmentIndex: Int = 0
    private var attachment: ImageMetaData? = null
    /**
     * Set in onCreate, either from the session or as a new Footprint carrying only the id, so
     * later code dereferences it with !!.
     */
    private var footprint: Footprint? = null
    private lateinit var commentsTextView: TextView

    /**
     * Built on first use, so binding must already be inflated and the fragment attached to an
     * activity; when no callbacks are set yet, a placeholder callbacks object is passed instead.
     */
    private val galleryItemLoader by lazy {
        GalleryItemLoader(
            GalleryItemLoaderFactory(this,
                if (this::fragmentCallbacks.isInitialized) {
                    fragmentCallbacks
                } else {
                    UninitializedImageGalleryPagerCallbacks()
                },
                requireActivity(), this,
                attachmentIndex, binding.imageGalleryItemAssets, binding.root, attachment, false
            )
        )
    }

    /**
     * The current pager index is read only once, on first access, and fragmentCallbacks must
     * already be set at that point because this lambda reads the lateinit field directly.
     */
    private val galleryItemPreloader by lazy {
        GalleryItemPreloader( { galleryItemLoader.load() },
        attachmentIndex, fragmentCallbacks.currentIndex(), attachment )
    }

    // Vertical sliding is allowed unless the item is a GPX or PDF, or a loaded photo that is zoomed in
    private fun isVerticalSlidingEnabled(): Boolean {
        // The 1.05 threshold gives some slack, so a photo at zoom 1.02 still counts as unzoomed,
        // and an item that is not loaded yet allows sliding whatever its zoom.
        return !attachment!!.isGPX() &&
                !attachment!!.isPDF() &&
                (!itemState.isLoaded() ||
                !attachment!!.isPhoto() || binding.imageGalleryItemAssets.touchImageView.currentZoom < 1.05f)
    }

    /**
     * Every page reads the same view model through the pager callbacks, so the callbacks must be
     * set before this is read.
     */
    private val itemViewModel: GalleryItemViewModel
        get() {
            return fragmentCallbacks.itemViewModel
        }

    /**
     * Looked up on each access rather than cached, so it always reflects the latest update for
     * this index.
     */
    private val itemState:  GalleryItemViewModel.GalleryItemState
        get() {
            return itemViewModel.stateAt(attachmentIndex)
        }

    private lateinit var fragmentCallbacks: ImageGalleryPagerCallbacks
    private lateinit var binding: ImageGalleryPagerItemBinding
    private lateinit var callbacksViewModel: ImageGalleryPagerItemCallbackViewModel

    /**
     * Also reached from the error view's retry click.
     */
    private fun reloadButtonPressed() {
        galleryItemLoader.load()
    }

    /**
     * Only null hides the caption; an empty string still leaves the view visible.
     */
    private fun updateCaption(caption: String?) {
        if (caption == null) {
            binding.caption.visibility = View.GONE
        } else {
            binding.caption.text = caption
            binding.caption.visibility = View.VISIBLE
        }
    }

    private fun updateComments() {
        val attachment = attachment ?: return
        // A count of zero or below, or comments disabled on the footprint, hides the counter; for
        // example a total of 3 is passed both as the plural quantity and as the format argument.
        if (attachment.comments_total <= 0 || footprint!!.commentsDisabled == true) {
            commentsTextView.visibility = View.GONE
        } else {
            commentsTextView.text = resources.getQuantityString(
                R.plurals.postPreviewCommentsText, attachment.comments_total,
                attachment.comments_total
            )
            commentsTextView.visibility = View.VISIBLE
        }
    }

    /**
     * The global layout listener is one-shot: it removes itself before refreshing the video
     * layout, so it runs once per configuration change, and the padding is re-read so the new
     * configuration's dimension applies.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Listen for changes to be made to the root view
        val vto: ViewTreeObserver = binding.root.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // When done, ensure to remove this listener to avoid unnecessary calls
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                galleryItemLoader.video().refreshLayout()
            }
        })

        // Constrain width
        binding.contentLayout.setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.feed_width_padding),
            binding.contentLayout.paddingTop,
            resources.getDimensionPixelSize(R.dimen.feed_width_padding),
            binding.contentLayout.paddingBottom
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        attachment = args.getParcelable("image")
        attachmentIndex = args.getInt("attachment_index")

        val sm = SessionManager.getInstance()
        // attachment!! throws if the "image" argument is missing, and the fallback footprint keeps
        // later !! uses of footprint from failing.
        footprint = sm.findFootprint(attachment!!.footprint)
        if (footprint == null) {
            footprint = Footprint()
            footprint!!.id = (attachment!!.footprint)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept when the view is destroyed and inflated only on the first call, so
        // the lazily created loader keeps pointing at the same views.
        if(!this::binding.isInitialized) {
            binding = ImageGalleryPagerItemBinding.inflate(inflater, container, false)
        }

        // When newInstance supplied callbacks they are stored in the ViewModel; on a re-created
        // fragment they are taken back from it instead.
        callbacksViewModel =  ViewModelProvider(this)[ImageGalleryPagerItemCallbackViewModel::class.java]
        if(this::fragmentCallbacks.isInitialized) {
            callbacksViewModel.fragmentCallbacks = fragmentCallbacks
        } else {
            callbacksViewModel.fragmentCallbacks?.let { fragmentCallbacks = it }
        }

        // Without callbacks, or when the page is not visible or the fragment is detached, the bare
        // view is returned with no loading, observers or listeners set up.
        if(!this::fragmentCallbacks.isInitialized || !fragmentCallbacks.isFragmentVisible || isDetached) {
            return binding.root
        }

        updateLoadingAndLoadedState()
        galleryItemLoader.video().attach()
        val attachment = attachment!! // create a copy
        // The observer is tied to the view lifecycle and removed with the view, and the current
        // caption is applied immediately afterwards.
        fragmentCallbacks.setCaptionChangeObserver(attachment).observe(viewLifecycleOwner) { caption: String? -> updateCaption(caption) }
        updateCaption(attachment.caption)

        commentsTextView = binding.commentsCount
        val imageGalleryCommentWrite = binding.imageGalleryCommentWrite

        // Either flag disables comments; in that case the user picture is hidden and no click
        // listeners are attached to the counter or write button.
        if (attachment.commentsDisabled == true || (footprint!!.commentsDisabled == true)) {
            binding.userPicture.visibility = View.GONE
            binding.commentsDisabledText.setText(R.string.settingsJournalCommentsDisabled)
        } else {
            val userInfo = SessionManager.getInstance().userInfo()
            // With no user info or an empty URL Glide is skipped and the picture view keeps its
            // current content.
            val userPic: String = userInfo?.userPictureMsUrl ?: ""
            if (userPic.isNotEmpty()) {
                Glide.with(requireContext())
                    .load(userPic)
                    .into(binding.userPicture)
            }

            // Both listeners open comments for the same footprint, file name and index, and differ
            // only in the boolean flag, which the write button sets to true.
            commentsTextView.setOnClickListener {
                fragmentCallbacks.openComments(footprint!!, false, attachment.filename, attachmentIndex)
            }
            imageGalleryCommentWrite.setOnClickListener {
                fragmentCallbacks.openComments(footprint!!, true, attachment.filename, attachmentIndex)
            }
        }
        updateComments()
        // The loading view replaces the error view before the reload, so the retry shows progress
        // at once.
        binding.imageGalleryItemAssets.errorView.setOnClickListener {
            binding.imageGalleryItemAssets.errorView.visibility = View.GONE
            binding.imageGalleryItemAssets.loadingView.visibility = View.VISIBLE
            reloadButtonPressed()
        }

        // Each preload request published by the pager is forwarded to this item's preloader.
        fragmentCallbacks.setPreloadingItemAssetsObserver().observe(viewLifecycleOwner) { preloadItemAssets
            ->
            galleryItemPreloader.preload(preloadItemAssets)
        }

        // Only the page whose index matches the changed page reports its sliding state, so
        // off-screen pages do not overwrite it.
        fragmentCallbacks.getPageHasChangedObserver().observe(viewLifecycleOwner) { pageHasChanged ->
            if (pageHasChanged == attachmentIndex) {
                fragmentCallbacks.setUpdateState(isVerticalSlidingEnabled())
            }
        }

        // A touch on a photo disables sliding at once, and sliding is reported again at the end
        // only when the zoom is back under 1.05, so a zoomed photo stays locked.
        binding.imageGalleryItemAssets.touchImageView.setOnTouchImageViewListener(object : TouchImageView.OnTouchImageViewListener {
            override fun onInteractionEnd() {
                // only needed for photos
                if (attachment != null && attachment!!.isPhoto()) {
                    if (binding.imageGalleryItemAssets.touchImageView.currentZoom < 1.05f) {
                        fragmentCallbacks.setUpdateState(isVerticalSlidingEnabled(), true)
                    }
                }
            }

            override fun onInteractionStart() {
                // only needed for photos
                if (attachment != null && attachment!!.isPhoto()) {
                    // disable sliding while the image is being touched
                    fragmentCallbacks.setUpdateState(false, false)
                }
            }
        })

        // Runs the per-type loading in onResume right after the view and listeners are ready.
        onResume()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Video and map cleanup runs before the callbacks check, so it also happens for a view
        // created without callbacks.
        galleryItemLoader.video().detach()
        galleryItemLoader.mapController().dispose()

        if(!this::fragmentCallbacks.isInitialized) {
            return
        }
        this.fragmentCallbacks.removePreloadingItem(attachmentIndex)
    }

    override fun onPause() {
        super.onPause()
        if(!this::fragmentCallbacks.isInitialized) {
            return
        }
        // The position is truncated from the player's Long to Int and stored in the attachment
        // before the player is released; the catch lets the loader pause below still run.
        try {
            // Remember last watched position
            if (attachment!!.isVideo() && itemState.isLoaded()
                && galleryItemLoader.video().player() != null
            ) {
                attachment!!.playback_position = galleryItemLoader.video().player()!!.currentPosition.toInt()
                galleryItemLoader.video().player()!!.release()
                galleryItemLoader.video().setPlaying(false)
            }
        } catch (e: IllegalStateException) {
            "Error while pausing video: $e"
        }

        galleryItemLoader.pause()
    }

    override fun onResume() {
        super.onResume()
        if(!this::fragmentCallbacks.isInitialized) {
            return
        }

        // The private flag is forwarded first, for every item type.
        fragmentCallbacks.setImageAsPrivate(attachment!!._private == true)

        val attachment = attachment!!  // make a private copy to avoid smart cast problems
        if (attachment.isVideo()) {
            galleryItemLoader.load()

            // Restart the player if it stopped or started it if it wasn't already initialised...
            if (itemState.isLoaded()) {
                // A missing player also yields a result other than true, so setPlaying(true) is
                // called then as well.
                if (galleryItemLoader.video().player()?.isPlaying() != true) {
                    galleryItemLoader.video().setPlaying(true)
                }
            }
            ViewUtils.setShown(binding.imageGalleryItemAssets.exoplayerViewContainer, true)


        } else if (attachment.isGPX()) {
            galleryItemLoader.mapController().show()
            binding.imageGalleryItemAssets.gpxContainer.visibility = View.VISIBLE

            val params = binding.contentLayout.layoutParams as RelativeLayout.LayoutParams
            // GPX items get a bottom margin equal to the video progress height dimension before
            // the load starts.
            params.bottomMargin = ViewUtils.dimenPx(binding.contentLayout.context, R.dimen.videoProgressHeight)
            binding.contentLayout.layoutParams = params

            galleryItemLoader.load()
        } else {
            galleryItemLoader.load()
        }
    }

    override fun onStop() {
        super.onStop()
        if(!this::fragmentCallbacks.isInitialized) {
            return
        }

        if (attachment != null && attachment!!.isVideo()) {
            ViewUtils.setShown(binding.imageGalleryItemAssets.exoplayerViewContainer, false)
        }
        if (attachment != null && attachment!!.isGPX()) {
            ViewUtils.setShown(binding.imageGalleryItemAssets.gpxContainer, false)
            // The map's camera state, or null when there is no map view, is stored in the shared
            // state for this index.
            itemViewModel.update(attachmentIndex, cameraState = galleryItemLoader.mapController().getMapView()?.getMapboxMap()?.cameraState )
        }
    }

    /**
     * Nothing happens while the fragment is not visible; the view changes are posted to the UI
     * thread so the method works when called from another thread.
     */
    override fun setLoadingError() {
        if (!isVisible) {
            return
        }

        requireActivity().runOnUiThread {
            updateLoadingAndLoadedState(isError = true)
            binding.imageGalleryItemAssets.errorView.visibility = View.VISIBLE
            binding.imageGalleryItemAssets.loadingView.visibility = View.GONE
        }

    }

    /**
     * isLoading true wins; otherwise, when isDisplayed is not true, isError chooses between the
     * failed and the plain state, and only isDisplayed true writes isNotLoaded = true; the
     * resulting state then replaces this index's preload entry.
     */
    override fun updateLoadingAndLoadedState(isLoading: Boolean?, isDisplayed: Boolean?, isError: Boolean?) {
        if(!this::fragmentCallbacks.isInitialized) {
            return
        }

        if (isLoading == true ) {
            itemViewModel.update(attachmentIndex, isNotLoaded = false, isLoading = true, isFailed = false)
        } else if (isDisplayed != true) {
            if (isError == true) {
                itemViewModel.update(attachmentIndex, isNotLoaded = false, isLoading = false, isFailed = true)
            } else {
                itemViewModel.update(attachmentIndex, isNotLoaded = false, isLoading = false, isFailed = false)
            }
        } else {
            itemViewModel.update(attachmentIndex, isNotLoaded = true, isLoading = false, isFailed = false)
        }

        fragmentCallbacks.addOrReplacePreloadingItem(PreloadItemAssets(
            attachmentIndex,
            isNotPreloaded = itemState.isShown(),
            isLoaded  = itemState.isLoaded(),
            isFailed = itemState.isFailed()
        ))
    }

    @SuppressLint("SetTextI18n")
    override fun updateVideoTimeOrVisibility(exoPlayer: ExoPlayer?, isVisible: Boolean) {
        // No player means no update, so the label keeps its previous text and visibility.
        if(exoPlayer == null) {
            return
        }
        try {
            binding.videoTime.visibility = if (isVisible) View.VISIBLE else View.GONE
            // The difference of the two player values is divided by 1000, rounded and floored at
            // zero, so a difference of 4600 shows "5s" and a negative one "0s".
            binding.videoTime.text =
                Math.max(0, Math.round(((exoPlayer.S() - exoPlayer.f0()) / 1000f))).toString() + "s"
        } catch (iae: IllegalStateException) {
        }
    }


}
