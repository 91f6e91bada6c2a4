/*
 * Shows one gallery attachment, such as a photo, video or GPX map, as a pager page. It reports
 * that page's load and display state to a shared PagerItemStateViewModel, keyed by
 * attachmentIndex, through a GalleryCallbacksHelper. Factory.create puts the metadata and index
 * into the arguments but sets the callbacks directly on the field, so onCreateView recovers them
 * from CallbacksViewModel when the fragment is recreated. Most lifecycle overrides return early
 * while fragmentCallbacks is null, because the lazy presenter and getGalleryHelper both
 * dereference it with !!.
 */
package app.gallery

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.ExoPlayer
import app.data.repository.DatabaseManager
import app.gallery.media.GalleryCallbacks2
import app.gallery.media.GalleryCallbacksHelper
import app.gallery.media.GalleryItemData
import app.gallery.media.ItemControllerFactory
import app.gallery.media.PagerItemStateViewModel
import app.imagedialog.ImageMetaDialog
import app.ui.binding.HeaderBinding
import attachmentpreview.CallbacksViewModel
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.view.TouchImageView

class GalleryItemFragment : Fragment(), GalleryCallbacks2 {

  private lateinit var binding: HeaderBinding
  private var imageMetaData: ImageMetaData? = null
  private var footprint: Footprint? = null
  private var attachmentIndex: Int = 0

  /**
   * On first access the presenter is built by createPresenter, which reads binding and
   * fragmentCallbacks!!. Touch it only after onCreateView has inflated binding and found the
   * callbacks.
   */
  private val presenter: ItemControllerFactory by lazy { createPresenter() }

  private fun refreshPresenter() {
    presenter.startCurrent()
  }

  private fun showCaption(caption: String?) {
    // Does nothing once the fragment has no context. A caption that passes isNotEmpty is shown in
    // white; otherwise the placeholder caption string is shown in CaptionText colour.
    context?.apply {
      val colorId: Int = if (caption.isNotEmpty()) {
        binding.titleText.text = caption
        R.color.DiscordWhite
      } else {
        binding.titleText.text = getString(R.string.caption)
        R.color.CaptionText
      }
      val color: Int = ContextCompat.getColor(requireContext(), colorId)
      binding.titleText.setTextColor(color)
    }
  }

  /** Marks the attachment as failed to load, on the UI thread, while the fragment is visible. **/
  override fun onLoadFailed() {
    if (!isVisible) return
    requireActivity().runOnUiThread { onLoadStateChanged(isError = true) }
  }

  override fun onPlayerVisibilityChanged(exoPlayer: ExoPlayer?, isVisible: Boolean) {}

  /**
   * The first flag that is true wins, in the order loading, displayed, error. For example,
   * isLoading = true with isError = true records loading only. When all flags are null or false,
   * the three state flags are reset to false, which the no-argument call in onCreateView relies
   * on.
   */
  override fun onLoadStateChanged(
    isLoading: Boolean?, isDisplayed: Boolean?, isError: Boolean?
  ) {
    if (fragmentCallbacks == null) return
    if (isLoading == true) {
      getGalleryHelper().setState(
        attachmentIndex,
        attachmentDisplayed = false,
        attachmentLoading = true,
        attachmentError = false
      )
    } else if (isDisplayed == true) {
      getGalleryHelper().setState(
        attachmentIndex,
        attachmentDisplayed = true,
        attachmentLoading = false,
        attachmentError = false
      )
    } else if (isError == true) {
      getGalleryHelper().setState(
        attachmentIndex,
        attachmentDisplayed = false,
        attachmentLoading = false,
        attachmentError = true
      )
    } else {
      getGalleryHelper().setState(
        attachmentIndex,
        attachmentDisplayed = false,
        attachmentLoading = false,
        attachmentError = false
      )
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    fragmentCallbacks ?: return

    // This is a one-shot listener that removes itself before acting, so updateVideoLayout runs
    // once, after the layout pass for the new configuration.
    binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        presenter.videoController.updateVideoLayout()
      }
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val bundle: Bundle = requireArguments()
    imageMetaData = bundle.getParcelable("image")
    attachmentIndex = bundle.getInt("attachment_index")
    // The "image" argument must be present, or the !! throws here. If the database has no
    // Footprint for its id, a new one is created that carries only that localId.
    footprint = DatabaseManager.getInstance().getFootprint(imageMetaData!!.footprintId)
    footprint ?: run { footprint = Footprint().apply { localId = imageMetaData!!.footprintId } }
  }

  private lateinit var callbacksViewModel: CallbacksViewModel
  /**
   * Set only by Factory.create or copied back from CallbacksViewModel. It is never stored in the
   * arguments bundle.
   */
  private var fragmentCallbacks: GalleryCallbacksHelper? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    binding = HeaderBinding.inflate(inflater, container, false)
    callbacksViewModel = ViewModelProvider(this).get(CallbacksViewModel::class.java)
    // On a fresh fragment the field is copied into the fragment-scoped view model. After
    // recreation the field is null, so it is filled from the view model instead.
    fragmentCallbacks?.also { callbacksViewModel.callbacks = it }
      ?: callbacksViewModel.callbacks?.also { fragmentCallbacks = it }
    // Without ready callbacks, or once detached, the bare inflated view is returned with no
    // caption, observers or listeners.
    if (fragmentCallbacks?.isReady() != true || isDetached) return binding.root
    showCaption(imageMetaData!!.caption)
    onLoadStateChanged()
    presenter.startCurrent()
    binding.titleText.setClickAction(::openDialogAndUpdateCaption)
    binding.includedPanel.progressBar.indeterminateDrawable.setColorFilter(
      requireContext().getColor(R.color.Blurple), PorterDuff.Mode.SRC_IN
    )
    val textColor = ContextCompat.getColor(requireContext(), R.color.DiscordWhite)
    binding.includedPanel.retryButton.setTextColor(textColor)
    TextViewCompat.setCompoundDrawableTintList(
      binding.includedPanel.retryButton, ColorStateList.valueOf(textColor)
    )
    binding.includedPanel.retryButton.setOnClickListener(::onPlaceholderClick)
    // The observers use viewLifecycleOwner, so they stop when the view is destroyed. Values from
    // getPathAt(attachmentIndex) are shown as the caption.
    fragmentCallbacks?.let { callbacks: GalleryCallbacksHelper ->
      callbacks.selectedIndex.observe(viewLifecycleOwner) { onIndexChanged(it) }
      callbacks.getPathAt(attachmentIndex).observe(viewLifecycleOwner) { onCaptionChanged(it) }
      callbacks.metadataState.observe(viewLifecycleOwner) { onSelectedChanged(it) }
      (binding.includedPanel.imageView as TouchImageView).setOnTouchImageViewListener(object :
                                                                     TouchImageView.OnTouchImageViewListener {
        override fun onTapAtNormalZoom() {
          imageMetaData?.apply {
            // A tap on a photo near base zoom (under 1.05) reports fullscreen eligibility with
            // true.
            if (isPhoto() && (binding.includedPanel.imageView as TouchImageView).currentZoom < 1.05f) {
              fragmentCallbacks!!.setPlaybackState(isEligibleForFullscreen(), true)
            }
          }
        }

        override fun onZoomedIn() {
          // Zooming into a photo reports false for both playback-state arguments.
          imageMetaData?.apply { if (isPhoto()) fragmentCallbacks!!.setPlaybackState(false, false) }
        }
      })
      // Runs the same per-type start logic as onResume for the newly built view.
      onResume()
    }
    return binding.root
  }

  private fun onPlaceholderClick(v: View?) {
    // The retry button swaps itself for the progress bar before the presenter restarts loading.
    binding.includedPanel.retryButton.visibility = View.GONE
    binding.includedPanel.progressBar.visibility = View.VISIBLE
    refreshPresenter()
  }

  private fun onIndexChanged(selectedIndex: Int?) {
    // Only the page whose index matches the selected index pushes its fullscreen eligibility. The
    // second argument is null.
    selectedIndex?.let { index ->
      if (index == attachmentIndex)
        fragmentCallbacks!!.setPlaybackState(isEligibleForFullscreen(), null)
    }
  }

  private fun onCaptionChanged(caption: String?) = showCaption(caption)

  private fun onSelectedChanged(isSelected: Boolean) = if (isSelected) {
    // Acts only when this page is the callbacks' currentPosition: it reloads and then opens the
    // caption dialog. When isSelected is false nothing happens.
    fragmentCallbacks!!.apply {
      if (attachmentIndex == currentPosition) {
        reload()
        openDialogAndUpdateCaption()
      }
    }
  } else {
    Unit
  }

  private fun openDialogAndUpdateCaption() {
    val dialog = ImageMetaDialog(requireActivity()) { caption: String ->
      onCaptionSubmitted(caption)
    }
    dialog.showImageDialog(imageMetaData!!)
  }

  private fun onCaptionSubmitted(caption: String) {
    // The predicate strips leading and trailing characters whose code is at most a space, control
    // characters included. For example, "  sunset\n" becomes "sunset". The item is then pushed
    // through the view model's callbacks and shown again.
    imageMetaData!!.caption = caption.trim { it <= ' ' }
    callbacksViewModel.callbacks?.updateItem(imageMetaData!!)
    showCaption(imageMetaData!!.caption)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The guard keeps the lazy presenter from being built with null callbacks, which would throw
    // in createPresenter.
    if (fragmentCallbacks == null) return
    presenter.videoController.releasePlayer()
  }

  override fun onPause() {
    super.onPause()
    fragmentCallbacks ?: return
    try {
      // Applies only to a displayed video that has a player. The playback position, a Long in
      // milliseconds, is narrowed to Int and stored in imageMetaData.index before pausing.
      if (imageMetaData!!.isVideo && getAttachmentState().attachmentDisplayed && presenter.videoController.player != null) {
        imageMetaData!!.index = presenter.videoController.player!!.currentPosition.toInt()
        presenter.videoController.player!!.pause()
        presenter.videoController.pausePlayback()
      }
    } catch (e: IllegalStateException) {
      StringBuilder().append("Error while pausing video: ").append(e)
    }
    // Runs for every attachment type, including when the video branch above threw an
    // IllegalStateException.
    presenter.stopCurrent()
  }

  override fun onResume() {
    super.onResume()
    fragmentCallbacks ?: return
    // A video starts the presenter, resumes playback only if the page is displayed and not already
    // playing, and then shows the video view. A GPX attachment shows the document controller and
    // map container before starting. Any other type only starts the presenter.
    if (imageMetaData!!.isVideo) {
      presenter.startCurrent()
      if (getAttachmentState().attachmentDisplayed) {
        if (presenter.videoController.player?.isPlaying != true)
          presenter.videoController.startPlayback()
      }
      binding.includedPanel.videoView.setVisible(true)
    } else if (imageMetaData!!.isGpx) {
      presenter.documentController.show()
      binding.includedPanel.mapContainer.visibility = View.VISIBLE
      presenter.startCurrent()
    } else {
      presenter.startCurrent()
    }
  }

  override fun onStop() {
    super.onStop()
    fragmentCallbacks ?: return
    // Hides the video view or the map container. For GPX it also records the map's current camera
    // state, or null without a map view, in this index's pager state.
    imageMetaData?.apply {
      if (isVideo) binding.includedPanel.videoView.setVisible(false)
    }
    imageMetaData?.apply {
      if (isGpx) {
        binding.includedPanel.mapContainer.setVisible(false)
        getGalleryHelper().setState(
          attachmentIndex,
          gpxCameraState = presenter.documentController.getMapView()?.mapboxMap?.cameraState
        )
      }
    }
  }

  private fun createPresenter(): ItemControllerFactory {
    // Reads binding and fragmentCallbacks!!, so this is valid only after the view is inflated and
    // the callbacks are known.
    return ItemControllerFactory(
      GalleryItemData(
        this,
        fragmentCallbacks!!,
        requireActivity(),
        this,
        attachmentIndex,
        binding.includedPanel,
        binding.root,
        imageMetaData,
        true
      )
    )
  }

  private fun getAttachmentState(): PagerItemStateViewModel.PagerItemState =
    getGalleryHelper().getState(attachmentIndex)

  private fun getGalleryHelper(): PagerItemStateViewModel =
    fragmentCallbacks!!.pagerViewModel()

  /** Returns true if the current image is eligible for full screen mode, false otherwise. **/
  private fun isEligibleForFullscreen(): Boolean =
    !imageMetaData!!.isGpx && !imageMetaData!!.isPdf && (!(getAttachmentState().attachmentDisplayed && imageMetaData!!.isPhoto) || (binding.includedPanel.imageView as TouchImageView).currentZoom < 1.05f)

  companion object Factory {
    // The callbacks go on the field and not in the bundle, so a recreated fragment gets them only
    // if the view model still holds them.
    fun create(
      imageMetaData: ImageMetaData?,
      attachmentIndex: Int,
      fragmentCallbacks: GalleryCallbacksHelper
    ): GalleryItemFragment {
      val attachmentFragment = GalleryItemFragment()
      val arguments = Bundle()
      arguments.putParcelable("image", imageMetaData)
      arguments.putInt("attachment_index", attachmentIndex)
      attachmentFragment.arguments = arguments
      attachmentFragment.fragmentCallbacks = fragmentCallbacks
      return attachmentFragment
    }
  }
}
