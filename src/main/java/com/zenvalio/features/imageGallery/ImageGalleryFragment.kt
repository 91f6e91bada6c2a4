/*
 * Shows a footprint's images in a swipeable full-screen pager, with a strip of thumbnail markers
 * along the bottom, a swipe-down gesture that closes the gallery, and toolbar actions for
 * downloading and sharing. Gallery state lives in the view model: the image list, the current
 * index, and the swipe and scroll flags. The fragment reads that state through state.value!! and
 * writes it back through updateState. onCreate starts loading and observing. onCreateView then
 * builds the gesture detector, toolbar, touch interceptor, pager and thumbnails, in that order,
 * because each of them reads the binding. Touches come in from the activity's interceptor and
 * either reach the gesture detector, close the gallery, or animate the pager back into place.
 */
package com.zenvalio.features.imageGallery

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import app.ui.actionbar.ActionBarHelper
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.getActiveFragment
import com.zenvalio.core.util.isFragmentActive
import app.data.repository.DatabaseManager
import app.ui.binding.GalleryPagerBinding
import app.gallery.media.GalleryCallbacks
import app.gallery.media.GalleryGestureListener
import app.gallery.media.GalleryPagerViewModel
import app.gallery.media.PagerItemStateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pager.ImageGalleryFragmentArgs
import app.gallery2.ImageGalleryMenuProvider
import app.gallery2.ImageGalleryPagerAdapter
import toolbar.RouteCallback
import com.zenvalio.ui.MainActivity
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Passes itself as `this` to the pager adapter, the bridge and the menu provider, so those objects
 * can reach the callback methods declared below.
 */
class ImageGalleryFragment : BaseFragment(true), GalleryCallbacks {

    /**
     * Each Lazy is kept as its own field and the properties below delegate to it, so nothing is
     * built until it is first read. Reading pageState forces pagerViewModel, which in turn needs
     * args.
     */
    private val argsLazy = navArgs<ImageGalleryFragmentArgs>()
    private val pageStateLazy = lazy { createPageState() }
    private val thumbnailWidthLazy = lazy { computeThumbnailWidth() }
    /**
     * The navigation argument id is handed to Koin as the view model's constructor parameter, so
     * each gallery id gets its own ImageGalleryViewModel instance.
     */
    private val pagerViewModelLazy = viewModel<ImageGalleryViewModel> { parametersOf(args.id) }
    private val secondaryViewModelLazy = viewModels<PagerItemStateViewModel>()
    /**
     * createAdapterHelper reads binding, so this lazy must not be forced before onCreateView
     * assigns it.
     */
    private val stateListenerLazy = lazy { createStateListener() }
    /**
     * First forced in setupPager when the adapter is built, which happens after onCreateView has
     * assigned binding.
     */
    private val adapterHelperLazy = lazy { createAdapterHelper() }

    private val args: ImageGalleryFragmentArgs by argsLazy
    private val pageState: ImageGallerySharedArgsFactory.ImageGallerySharedArgs by pageStateLazy
    private val thumbnailWidth: Float by thumbnailWidthLazy
    /**
     * user, canEdit and isInteractive are re-read from pageState on every access rather than
     * copied out.
     */
    private val user: UserInfo get() = pageState.user
    private val canEdit: Boolean get() = pageState.admin
    private val isInteractive: Boolean get() = pageState.singleFootprint

    private val pagerViewModel by pagerViewModelLazy
    // Created in onCreateView because it needs the current binding.
    private lateinit var gestureDetector: GestureDetector
    private val adapterHelper by adapterHelperLazy
    private val secondaryViewModel by secondaryViewModelLazy
    private val stateListener by stateListenerLazy

    private lateinit var binding: GalleryPagerBinding

    private lateinit var adapter: ImageGalleryPagerAdapter

    /**
     * Registered as a field initializer, because registerForActivityResult has to be called before
     * the fragment reaches CREATED. Its result goes to onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(RequestPermission()) { isGranted ->
        onPermissionResult(isGranted)
    }

    /**
     * The cast throws ClassCastException if the view model exposes any other type, so this view
     * model must supply ImageGallerySharedArgs.
     */
    private fun createPageState(): ImageGallerySharedArgsFactory.ImageGallerySharedArgs {
        return pagerViewModel.getViewModel() as ImageGallerySharedArgsFactory.ImageGallerySharedArgs
    }

    private fun computeThumbnailWidth(): Float {
        // Converts 140dp to whole pixels: at density 2.0 the result is 280f. The same value serves
        // as the swipe-down distance that closes the gallery and as the fade range in
        // animateBackToFit.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f, resources.displayMetrics).roundToInt().toFloat()
    }

    /**
     * Reads binding, so it can only run after inflation. onCreateView calls it right after inflate
     * and stores the result in gestureDetector.
     */
    private fun createGestureDetector(): GestureDetector {
        val context = requireContext()
        val a_ =
        GalleryGestureListener(
                pagerViewModel,
                thumbnailWidth,
                binding.galleryPager.viewPager2,
                binding.pagerFrame)
        return GestureDetector(context, a_)
    }

    private fun createAdapterHelper(): ImageGalleryBridge =
        ImageGalleryBridge(
            this,
            binding.galleryPager.viewPager2,
            pageState,
            pagerViewModel,
            secondaryViewModel
        )

    private fun createStateListener(): ImageGalleryMenuProvider =
        ImageGalleryMenuProvider(
            pagerViewModel,
            canEdit,
            isInteractive,
            this,
            user
        )

    /**
     * Retries the download on grant, taking the current image and its position: currentShownItem,
     * or imageIndex when currentShownItem is null. A denial, or a grant with no current image,
     * only shows a snackbar.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted && pagerViewModel.state.value!!.getCurrentImage() != null) {
            downloadImage(pagerViewModel.state.value!!.getCurrentImage()!!, (pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex))
            return
        }
        coreUtil.showSnackbar(getString(R.string.permission_required))
    }

    /**
     * Leaving the screen on an out-of-range index is the only reaction here; thumbnails and the
     * pager are updated by other methods.
     */
    private fun handleStateChange(state: GalleryPagerViewModel.GalleryPagerState) {
        if (state.isIndexOutOfBounds()) {
            navigateBack()
        }
    }

    /**
     * Adds one FrameLayout per image to footerLayout, each with width 0 and weight 1, so all
     * markers split the strip equally. Take a 360dp-wide screen: with 100 images each slot is
     * 3.6dp, below 5, so the margin is 0; with 20 images each slot is 18dp, so each side gets a
     * 1dp margin. An empty list divides a Float by 0, giving Infinity, so the margin is 1dp and no
     * views are added.
     */
    private fun addThumbnailViews() {
        val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        val displayMetrics = resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        // Thumbnails get no margin when they would be narrower than 5dp
        val margin = Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                if (screenWidthDp / pagerViewModel.state.value!!.images.size < 5f) 0f else 1f,
                displayMetrics
            )
        )
        params.setMargins(margin, 0, margin, 0)
        val count = pagerViewModel.state.value!!.images.size
        for (i in 0 until count) {
            val thumbnail = FrameLayout(requireContext())
            // Each child gets its own copy of the params, because updateSelectedThumbnail changes
            // a single child's width. A shared instance would resize every marker at once.
            thumbnail.layoutParams = LinearLayout.LayoutParams(params as LinearLayout.LayoutParams)
            thumbnail.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            binding.footerLayout.addView(thumbnail)
        }
        updateSelectedThumbnail()
    }

    /**
     * Builds a new adapter over the current image list on every call. onCreateView calls it, and
     * so does the delete notification after the list is replaced.
     */
    private fun setupPager() {
        val images = pagerViewModel.state.value!!.images

        adapter = ImageGalleryPagerAdapter(
            this,
            images,
            adapterHelper
        )

        binding.galleryPager.bind(
            pagerViewModel,
            this
        )

        // viewPager2 is nullable. When it is null, no adapter is set and no page is selected
        // below.
        binding.galleryPager.viewPager2?.adapter=adapter

        val viewPager = binding.galleryPager.viewPager2
        if (viewPager != null) {
            // Once the pager is attached, the start page is set at once without animation.
            // Otherwise a one-shot attach listener sets it and removes itself, so the jump happens
            // only once.
            if (viewPager.isAttachedToWindow) {
                binding.galleryPager.viewPager2?.setCurrentItem((pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex), false)
            } else {
                viewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v_: View) {
                        viewPager.removeOnAttachStateChangeListener(this)
                        binding.galleryPager.viewPager2?.setCurrentItem((pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex), false)
                    }
                    override fun onViewDetachedFromWindow(v_: View) {}
                })
            }
        }
    }

    private fun setupTouchListener() {
        // Every event is reported as consumed. While touch is disabled, or while a page scroll runs
        // without a swipe-down, the gesture detector never sees it. Multi-touch events skip all handling.
        mainActivity.addTouchListener(this, object : MainActivity.TouchInterceptor {
            override fun onInterceptTouch(event: MotionEvent): Boolean {
                // This LiveData flag is different from state.swipeDownInProgress. observeViewModel
                // copies it into the pager's isUserInputEnabled, and animateBackToFit sets it back
                // to true when its animation ends.
                if (!pagerViewModel.swipeDownInProgress.value!!) {
                    return true
                }
                if (event.pointerCount == 1) {
                    // On lift, the gallery closes only if a swipe-down moved further than
                    // thumbnailWidth pixels (for example 300 > 280 at density 2.0). Every other
                    // lift runs animateBackToFit, which also resets the swipe state.
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (pagerViewModel.state.value!!.swipeDownInProgress &&
                            pagerViewModel.state.value!!.gestureDistanceMovedY > thumbnailWidth) {
                            navigateBack()
                            return true
                        }
                        animateBackToFit()
                    } else {
                        if (!pagerViewModel.state.value!!.swipeDownInProgress && pagerViewModel.state.value!!.pageScrollInProgress) {
                            return true
                        }
                        gestureDetector.onTouchEvent(event)
                    }
                }
                return true
            }
        })
    }

    /**
     * Below Android 10, writing to public storage needs WRITE_EXTERNAL_STORAGE. Without it the
     * method only requests the permission and returns, and onPermissionResult calls back in with
     * the current image. If the footprint is not found, nothing happens and no message is shown.
     */
    fun downloadImage(image: ImageMetaData, index: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        val footprint = DatabaseManager.getInstance().getFootprint(image.footprintId) ?: return
        val serverPath = "https://app.example" + "/footprint/" + footprint.localId + "/download/" + image.filename
        // The local file name is the last path segment of the download URL, which is the image
        // filename.
        val localFileName = File(serverPath).name

        val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(serverPath)
        val request = DownloadManager.Request(uri).apply {
            // The notification title shows a 1-based position: index 0 gives "name (1)".
            setTitle(footprint.name + " (" + (index + 1) + ")")
            setVisibleInDownloadsUi(true)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Photos and videos are saved to DCIM; any other attachment goes to Downloads.
            setDestinationInExternalPublicDir(
                if (image.isPhoto || image.isVideo)
                    Environment.DIRECTORY_DCIM
                else
                    Environment.DIRECTORY_DOWNLOADS, localFileName
            )
        }

        val requestId = downloadManager.enqueue(request)
        // The receiver is registered on the application context so that it can still fire after
        // this fragment's view is gone. It ignores broadcasts for other downloads and unregisters
        // itself only for its own request id.
        val receiverContext = requireContext().applicationContext

        val onComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != requestId) {
                    return
                }
                receiverContext.unregisterReceiver(this)
                // Check if fragment is still active
                if (!isFragmentActive()) {
                    return
                }

                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloadManager.query(query)
                // Only final statuses produce a message. Success shows a confirmation, and failure
                // appends the reason code or the storage text. Any other status shows nothing, and
                // the cursor is closed in every case.
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        coreUtil.showMessage(getString(R.string.download_complete))
                    } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                        val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                        val message = if (reason == 1006) {
                            getString(R.string.error_saving_file) + " (Insufficient storage space)"
                        } else {
                            getString(R.string.error_saving_file) + " (" + reason + ")"
                        }
                        coreUtil.showMessage(message)
                    }
                }
                cursor.close()
            }
        }

        // RECEIVER_EXPORTED allows the completion broadcast, which the system download service
        // sends, to reach this receiver.
        ContextCompat.registerReceiver(receiverContext, onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Shares a plain-text link built from the user id, the footprint id and the filename, with the
     * attachment title set as EXTRA_TITLE. The chooser has no title of its own.
     */
    fun shareImage(image: ImageMetaData) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT,
                "https://app.example" + "/" + user.id + "/footprint/" + image.footprintId + "?attachment=" + image.filename)
            putExtra(Intent.EXTRA_TITLE, pageState.attachmentTitle)
        }
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)
    }

    /**
     * Restores the previously active marker to transparent with width 0, so it again gets only its
     * weight share. Then it highlights the marker at the shown position and records that position
     * as activeIndicatorChildId. A negative active id skips the restore step.
     */
    override fun updateSelectedThumbnail(){
        if (pagerViewModel.state.value!!.activeIndicatorChildId >= 0){
            val selectedChild = binding.footerLayout.getChildAt(pagerViewModel.state.value!!.activeIndicatorChildId)
            if (selectedChild != null) {
                selectedChild.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
                val selectedLinearLayoutParam = selectedChild.layoutParams as LinearLayout.LayoutParams
                selectedLinearLayoutParam.width = 0
                selectedChild.layoutParams = selectedLinearLayoutParam
            }
        }

        binding.footerLayout.getChildAt((pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex))
        val newChild = binding.footerLayout.getChildAt((pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex))
        if (newChild != null) {
            newChild.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.append_bg_selected))
            pagerViewModel.updateState(activeIndicatorChildId =  (pagerViewModel.state.value!!.currentShownItem ?: pagerViewModel.state.value!!.imageIndex))
            val newChildLinearLayoutParam = newChild.layoutParams as LinearLayout.LayoutParams
            val context = requireContext()
            // Setting a base width of at least 1dp (3px at density 3.0) makes the highlighted
            // marker slightly wider than the others, on top of its weight share.
            newChildLinearLayoutParam.width = max(dpToPx(1f, context).roundToInt(), newChildLinearLayoutParam.width)
            newChild.layoutParams = newChildLinearLayoutParam
        }
    }

    override fun onEvent(
        requestType: Int,
        metaData: Bundle,
        message: String
    ) {
        coreUtil.showMessage(message)
    }

    /**
     * Clears the swipe state at once (distance -1), then animates the pager's translationY from
     * its current value to 0 over 200ms. Alpha follows (w + t) * 0.6 / w + 0.4: at t = 0 it is
     * 1.0, and with w = 280 and t = -140 it is 0.7. When the animation ends, both view-model flags
     * are set to true, which turns pager input back on.
     */
    override fun animateBackToFit() {
        pagerViewModel.updateState(swipeDownInProgress = false, gestureDistanceMovedY = -1f)

        val currentTranslation = binding.galleryPager.viewPager2!!.translationY
        val animator = ValueAnimator.ofFloat(currentTranslation, 0f).apply {
            addUpdateListener { animation ->
                binding.galleryPager.viewPager2!!.translationY = animation.animatedValue as Float
                binding.pagerFrame.alpha = ((thumbnailWidth + (animation.animatedValue as Float)) * 0.6f) / (thumbnailWidth) + 0.4f
            }
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pagerViewModel.setPageScrollInProgress(true)
                    pagerViewModel.setSwipeDownInProgress(true)
                }
            })
        }
        animator.start()
    }

    /**
     * With the logo shown, a leading space separates the title from the logo; without it, the
     * plain title is used.
     */
    fun updateToolbar(showDashboard: Boolean) {
        if (showDashboard) {
            binding.appBar.toolbar.setLogo(R.drawable.app_ic_smilies_logo_24dp)
            binding.appBar.toolbar.title = " " + pageState.attachmentTitle
        } else {
            binding.appBar.toolbar.logo = null
            binding.appBar.toolbar.title = pageState.attachmentTitle
        }
    }

    /**
     * Reapplies the toolbar's horizontal padding after every orientation change, with small_space
     * at the start.
     */
    override fun onOrientationChanged(newOrientation: Int) {
        super.onOrientationChanged(newOrientation)
        binding.appBar.toolbar.setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.small_space),
            0,
            resources.getDimensionPixelSize(2131166172),
            0
        )
    }

    /**
     * Ignores isMenu and always passes true to super. It then applies a status bar colour whose
     * alpha is set to 110 of 255.
     */
    override fun setStatusBar(color: Int, isMenu: Boolean) {
        super.setStatusBar(color, true)
        barController.applyStatusBarColor()
        barController.setStatusBarColor2(
            ColorUtils.setAlphaComponent(
                requireContext().resources.getColor(2131099696, null),
                110
            )
        )
    }

    /**
     * A null mode falls back to SOFT_INPUT_ADJUST_NOTHING.
     */
    override fun setSoftInputMode(mode: Int?) {
        super.setSoftInputMode(mode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    /**
     * A null orientation falls back to SCREEN_ORIENTATION_UNSPECIFIED.
     */
    override fun setScreenOrientation(orientation: Int?) {
        super.setScreenOrientation(orientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            310 -> {
                // Writes 0 to a per-user preference key made from the fixed prefix and user.id,
                // then shows a snackbar.
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit()
                    .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + user.id, 0).apply()
                coreUtil.showSnackbar(getString(R.string.updating_footprints))
            }
            // Passes the filename and caption on unchanged. Either one is null when its extra is
            // missing.
            340 -> pagerViewModel.updateCaption(
                metaData.getString("com.zenvalio.app.EXTRA_IMAGE_FILENAME", null),
                metaData.getString("com.zenvalio.app.EXTRA_IMAGE_CAPTION", null))
            80 -> {
                // A delete's edit: the server's footprint is stored and its photos become the
                // pages, on the same position or the last; with none left the gallery closes.
                val footprint = metaData.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT_NEW")!!
                DatabaseManager.getInstance().updateFootprintAndNotify(footprint, footprint.localId, true)
                // The index is clamped to the new list: at index 4 with 3 images left, it becomes
                // 2. It is also used as currentShownItem, so the pager and thumbnails start from
                // there.
                val index = minOf(pagerViewModel.state.value!!.imageIndex, footprint.images.size - 1)
                pagerViewModel.updateState(imageIndex = index, images = footprint.images, currentShownItem = index)
                // Old markers are removed before setupPager and addThumbnailViews rebuild them, so
                // the marker count matches the new list.
                binding.footerLayout.removeAllViews()
                setupPager()
                addThumbnailViews()
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    override val screenName: String
        get() = "image_gallery"

    /**
     * The view model also acts as the app bar provider for the base fragment.
     */
    override fun getAppBarProvider(): ImageGalleryViewModel {
        return pagerViewModel
    }

    override fun invalidateMenu() {
        binding.appBar.toolbar.invalidateMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loading starts before the observers are attached. LiveData delivers only once the
        // fragment is started, which happens after onCreateView has assigned binding.
        pagerViewModel.loadImagesIfEmpty()

        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GalleryPagerBinding.inflate(inflater, container, false)
        // Has to come after inflate, because the gesture listener takes views from the binding.
        gestureDetector = createGestureDetector()

        // Toolbar
        binding.appBar.toolbar.title = pageState.attachmentTitle
        val actionBarHelper = pagerViewModel.mergeAppBarConfigurator(ActionBarHelper(
            mainActivity,
            binding.appBar.root
        ))
        actionBarHelper.applyConfigDefaults(
            config = RouteCallback(),
            title = pageState.attachmentTitle,
            navigationHidden = false,
            onNavigationClick = { navigateBack() }
        )

        // Added with viewLifecycleOwner, so this registration ends when the view is destroyed.
        // onResume and onStop add and remove it again through appBarConfigurator.
        actionBarHelper.addMenuProvider(stateListener, viewLifecycleOwner)

        // Checked here directly because the state observer does not deliver until the fragment is
        // started.
        if (pagerViewModel.state.value!!.isIndexOutOfBounds()) {
            navigateBack()
        }

        // Routes the back button to navigateBack for as long as the view exists.
        mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) { navigateBack() }

        // On versions below Android 13, the root view fits system windows itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) binding.root.fitsSystemWindows = true

        setupTouchListener()
        setupPager()
        addThumbnailViews()

        // Bundle.getInt returns 0 for a missing key. removePreloadingItem runs only when an
        // attachment's index equals the returned file id and neither the count nor the image index
        // is -1.
        setFragmentResultListener("CommentsFragment_REQUEST_KEY") { _, result ->
            val spawning_comments_count = result.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT")

            val img_index = result.getInt("com.zenvalio.app.EXTRA_IMG_INDEX")

            val img_file_id = result.getInt("com.zenvalio.app.EXTRA_IMG_FILE_ID")

            val images = (pagerViewModel.getViewModel() as ImageGallerySharedArgsFactory.ImageGallerySharedArgs).attachments

            if (images.isNullOrEmpty()) return@setFragmentResultListener

            for (img_holder in images) {
                if (img_holder.index == img_file_id) {
                    if (spawning_comments_count != -1 && img_index != -1){
                        pagerViewModel.removePreloadingItem(spawning_comments_count)
                    }
                    return@setFragmentResultListener
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The listener is registered in onCreateView and removed with the view it reads.
        mainActivity.removeTouchListener(this)
    }

    override fun onResume() {
        super.onResume()

        pagerViewModel.appBarConfigurator?.addMenuProvider(stateListener, viewLifecycleOwner)
    }

    override fun onStop() {
        super.onStop()

        // Clears all systemUiVisibility flags on the window, returning the system bars to their
        // default state.
        activity?.window?.decorView?.systemUiVisibility = 0

        pagerViewModel.appBarConfigurator?.removeMenuProvider(stateListener)
    }

    /**
     * Pops only when this fragment is added and is the activity's active fragment. Any exception
     * from the pop or the transition is swallowed, so a failed pop leaves the screen where it is.
     */
    fun navigateBack() {
        if (isAdded && mainActivity.getActiveFragment() == this)
            try {
                navigator.popBackStack()
                requireActivity().overridePendingTransition(R.anim.slide_in_enter_left, R.anim.slide_out_exit_left)
            } catch (ignore: Exception) {
            }
    }

    /**
     * Both observers are tied to the fragment's lifecycle rather than the view's. The second one
     * reads binding, which is already assigned by the time the fragment is started.
     */
    private fun observeViewModel() {
        pagerViewModel.state.observe(this) { state ->
            handleStateChange(state)
        }

        pagerViewModel.swipeDownInProgress.observe(this) { swipeDownInProgress ->
            binding.galleryPager.viewPager2?.isUserInputEnabled = swipeDownInProgress
        }
    }

}
