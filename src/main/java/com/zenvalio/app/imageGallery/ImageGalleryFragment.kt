/*
 * Shows a full-screen pager of image attachments with a row of position indicators. The user can
 * swipe down to close it, download or share an image, and see the results of caption updates and
 * other requests. State comes from the view model's stateFlow: selectedIndex drives the pager
 * position and which indicator is highlighted, swipe progress and the two-finger flag drive the
 * close gesture, and isClosing triggers navigation back. Touches arrive through the activity's
 * touch listener and go to a GestureDetector wrapping GalleryGestureListener; on finger lift they
 * end either in closing or in an animated reset. Download receivers stay in a shared list until
 * their download completes or the fragment is destroyed.
 */
package com.zenvalio.app.imageGallery

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.app.shared.galleryItem.AttachmentActions
import com.zenvalio.app.shared.galleryItem.GalleryGestureListener
import com.zenvalio.app.shared.galleryItem.GalleryItemState
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ViewUtils
import databinding.ImageGalleryBinding
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import session.SessionManager

/**************************************************************************************************/
class ImageGalleryFragment: BaseFragment(true), AttachmentActions {
    /**
     * Koin builds the view model with navArgs.id as its parameter, so the navigation arguments
     * must be readable before the first access.
     */
    override val viewModel: ImageGalleryPagerViewModel by viewModel { parametersOf(navArgs.id) }
    lateinit var binding: ImageGalleryBinding
    private val navArgs: ImageGalleryFragmentArgs by navArgs()
    /**
     * Lazy so it is read from the view model only on first use, after the view model exists. The
     * getters below go back to this object on every access.
     */
    private val args: ImageGallerySharedViewModel.ImageGallerySharedArgs by lazy { viewModel.initialArgs }
    /**
     * The owner factory is the fragment itself, so this view model shares the fragment's lifetime,
     * not the activity's.
     */
    private val itemViewModel: GalleryItemViewModel by viewModels { this }

    override val analyticsScreenID: String = "image_gallery"

    // distance a swipe down has to travel to close the gallery
    private val swipeScrollThreshold: Float by lazy {
        // The 140dp value is converted to pixels and rounded to a whole pixel. For example, at
        // density 2.625 that is 367.5, which rounds to 368.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f, resources.displayMetrics).roundToLong().toFloat()
    }

    private lateinit var adapter: ImageGalleryFragmentPagerAdapter
    private val singleFootprint: Boolean get() = args.singleFootprint
    private val user: UserInfo get() = args.user
    private val isAdmin: Boolean get() = args.admin

    // Created in onCreateView because it needs the current binding; the first touch event must come after onCreateView.
    private lateinit var gestureDetector: GestureDetector

    /**
     * Holds completion receivers whose download has not finished yet. A receiver removes itself
     * when its download ends, and onDestroy unregisters whatever is left.
     */
    private val downloadReceivers = mutableListOf<BroadcastReceiver>()

    private val menuProvider: ImageGalleryMenuProvider by lazy {
        // Lazy so it is built only when first needed, by which point the view model and args can
        // be read.
        ImageGalleryMenuProvider(viewModel, isAdmin, singleFootprint, this, networkManager, user) }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. On a grant, the download is retried with the image and index
     * that are selected at that moment; a denial, or no selected image, shows the permission
     * error.
     */
    private val requestWriteExternalStoragePermissionResultLauncher = registerForActivityResult(RequestPermission()) { success ->
        if (success && viewModel.stateFlow.value!!.selectedImage != null) {
            downloadAttachment(
                viewModel.stateFlow.value!!.selectedImage!!,
                viewModel.stateFlow.value!!.selectedIndex
            )
        } else {
            messageDisplayer.showMessage(R.string.display_error_message_permission_denied)
        }
    }

    /**
     * Lazy because it needs binding. Its first access, from initViewPagerAdapter, must come after
     * onCreateView has inflated the binding.
     */
    private val imageGalleryPagerCallbacks: ImageGalleryPagerCallbacks by lazy {
            ImageGalleryPagerCallbacks(
                this,
                binding.galleryPager.viewPager2,
                args,
                viewModel,
                itemViewModel
            )
    }

    fun closeGallery() {
        // Closing can be requested by back press, by a swipe past the threshold and by isClosing
        // in the state. This guard navigates back only while this fragment is added and still on
        // top, so repeated requests do not pop a second screen.
        if (isAdded && ViewUtils.getTopFragment(mainActivity) == this) {
            try {
                navigationService.navigateBack()
                // Any exception from navigating back or applying the slide-down transition is
                // caught and ignored, so a close attempt never crashes the gallery.
                requireActivity().overridePendingTransition(R.anim.app_none, R.anim.slide_out_down)
            } catch (_: Exception) {
            }
        }
    }

    override fun invalidateMenu() {
        binding.appBar.toolbar.invalidateMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onCreated()
        // Observers are bound to the fragment's own lifecycle, not the view's, so they are set up
        // once per fragment instance.
        subscribeToObservable()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ImageGalleryBinding.inflate(inflater, container, false)

        // Set AppBar title
        binding.appBar.toolbar.title = args.attachmentTitle

        //set AppBar
        val appBarConfigurator = viewModel.bindAppBar(AppBarConfigurator(mainActivity, binding.appBar.root))
        appBarConfigurator.configure(
                AppBarConfigurator.Style.TRANSPARENT,
                args.attachmentTitle,
                isMenuVisibilityDependentOnMutableData = true,
                newTransitionBundle = null
            )
        // The menu provider is tied to the view lifecycle here. onResume adds it again and onStop
        // removes it.
        appBarConfigurator.addMenuProvider(menuProvider, viewLifecycleOwner) // Register MenuProvider for ImageGalleryFragment for this lifecycle

        // close right away if the state asks for it
        if (viewModel.stateFlow.value!!.isClosing) closeGallery()

        // On API levels below 33 only, the root view takes system-window padding.
        if (Build.VERSION.SDK_INT < 33)
            binding.root.fitsSystemWindows = true // Set fitsSystemWindows to true to allow the system to add padding if needed to avoid overlapping system bars

        // Handle back press
        mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeGallery()
                }
            }
        )

        // Must be created after the binding exists, because the listener moves the pager and fades
        // the background view. registerOnTouchEvents must follow, so that the touch handler never
        // sees an uninitialized detector.
        gestureDetector = GestureDetector(requireContext(), GalleryGestureListener(viewModel, swipeScrollThreshold, binding.galleryPager.viewPager2, binding.backgroundView))
        registerOnTouchEvents()
        // The adapter needs the items from the state, and drawIndicator then adds one indicator
        // per item. Both run on every view creation.
        initViewPagerAdapter()
        drawIndicator()

        // handle the result of a comment request
        setFragmentResultListener("CommentsFragment_REQUEST_KEY") { _, bundle ->
            val newCommentsTotal = bundle.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT")
            // Bundle.getInt returns 0 for a missing key, so the -1 check below only catches values
            // that were explicitly sent as -1.
            val imageIndex = bundle.getInt("com.zenvalio.app.EXTRA_IMG_INDEX")
            val imageFileID = bundle.getInt("com.zenvalio.app.EXTRA_IMG_FILE_ID")
            // The comment total is updated only if an attachment with the returned file id exists
            // in the initial attachments; a null list is treated as empty.
            for (image in viewModel.initialArgs.attachments.orEmpty()) { // with the matching file id
                if (image.id() == imageFileID) {
                    if (newCommentsTotal != -1 && imageIndex != -1) viewModel.updateCommentsTotal(newCommentsTotal)
                    break
                }
            }
        }

        return binding.root
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun downloadAttachment(image: ImageMetaData, index: Int) {
        // Below Android Q, writing to public storage needs the permission. Without it the request
        // is launched and this call stops; the launcher's callback repeats the download if
        // permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestWriteExternalStoragePermissionResultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        val footprint: Footprint? = SessionManager.getInstance().getFootprint(image.footprint)
        // If the session has no footprint for the image, nothing is downloaded and no message is
        // shown.
        if (footprint != null) {
            val url: String = "https://app.example/footprint/${footprint.id}/download/${image.filename}"
            // File(url).name keeps only the last path segment of the URL, which is used as the
            // saved file name.
            val fileName = File(url).name
            val downloadManager: DownloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The title numbers images from 1, so index 0 is shown as "(1)". Photos and videos are
            // saved under DCIM and everything else under Downloads.
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
                .setTitle("${footprint.name} (${index + 1})")
                .setVisibleInDownloadsUi(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(if (image.isVideo() ||image.isPhoto())
                    Environment.DIRECTORY_DCIM
                else Environment.DIRECTORY_DOWNLOADS,
                    fileName)

            request.allowScanningByMediaScanner()

            val downloadId = downloadManager.enqueue(request)//enqueue puts the download request in the queue.
            val onDownloadComplete = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    //Fetching the download id received with the broadcast
                    val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // The completion broadcast fires for every download in the system, so only the
                    // one matching this enqueue is handled.
                    if (id != downloadId) return
                    context.unregisterReceiver(this)
                    // Removing the receiver from the list as well keeps onDestroy from
                    // unregistering it a second time.
                    downloadReceivers.remove(this)

                    // After unregistering, no message is shown if the fragment is no longer
                    // observable.
                    if (!ViewUtils.isObservable(this@ImageGalleryFragment)) return

                    val query: DownloadManager.Query = DownloadManager.Query()
                    query.setFilterById(id)
                    val c: Cursor = downloadManager.query(query)
                    // The status is read from the DownloadManager row. Success shows a completion
                    // message. Failure shows the generic error with the reason code, or an
                    // insufficient-storage message when the reason is 1006. Any other status shows
                    // nothing.
                    if (c.moveToFirst()) {
                        val columnIndex: Int = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            messageDisplayer.showText(getString(R.string.display_message_download_complete))
                        } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                            val reason  = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
                            if (reason != 1006) messageDisplayer.showText(getString(R.string.display_error_generic_error) + " (" + reason + ")")
                            else messageDisplayer.showText(getString(R.string.display_error_generic_error) + " (Insufficient storage space)")
                        }
                    }
                    c.close()
                }
            }

            // Registered with the application-visible context so the receiver outlives view
            // recreation; it is tracked in downloadReceivers for cleanup.
            ContextCompat.registerReceiver(requireContext(), onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
            downloadReceivers.add(onDownloadComplete)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainActivity.unregisterTouchListener(this)
        // Unregisters receivers whose downloads never reported completion while this fragment was
        // alive.
        downloadReceivers.forEach { requireContext().unregisterReceiver(it) }
        downloadReceivers.clear()
    }

    override fun onOrientationChanged(newOrientation: Int) {
        super.onOrientationChanged(newOrientation)
        // Toolbar padding is reset to the fixed start and end margins, with zero top and bottom
        // padding, on every orientation change.
        binding.appBar.toolbar.setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.content_margin_start_fixed),
            0,
            resources.getDimensionPixelSize(R.dimen.content_margin_end_fixed),
            0
        )
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        messageDisplayer.showText(message)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            310 -> {
                val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // For request type 310, the stored value under a key built from the user id is
                // reset to 0, then the success message is shown.
                prefs.edit().putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + user.userId, 0).apply()
                messageDisplayer.showMessage(R.string.page_image_gallery_swipe_actions_request_letter_to_owners_success)
            }
            340 -> {
                // For request type 340, filename and caption default to null when absent and are
                // passed to the view model as they are.
                val filename = metaData.getString("com.zenvalio.app.EXTRA_IMAGE_FILENAME", null)
                val caption  = metaData.getString("com.zenvalio.app.EXTRA_IMAGE_CAPTION", null)
                viewModel.updateCaption(filename, caption)
            }
            else -> { super.onRequestSuccess(requestType, metaData) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-adds the menu provider removed in onStop, so the menu comes back when the fragment
        // returns to the foreground.
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner) // Register MenuProvider for ImageGalleryFragment for this lifecycle
    }

    override fun onStop() {
        super.onStop()
        windowUtils.setStatusBarColor(Color.TRANSPARENT)
        viewModel.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    override fun resetSwipeDown() {
        // A progress of -1 marks that no swipe is in progress, and the two-finger flag is cleared
        // so that single-finger gestures are handled again.
        viewModel.updateState(swipeDownProgress = -1f, isTwoFingerSwipe = false)
        val viewPager: ViewPager2 = binding.galleryPager.viewPager2!!
        val animator = ValueAnimator.ofFloat(viewPager.translationY, 0.0f)
        animator.addUpdateListener {
            binding.galleryPager.viewPager2!!.translationY = it.animatedValue as Float
            // Background alpha rises linearly with translation. At translation 0 it is 0.4 + 0.6 =
            // 1.0, fully opaque, and at minus the threshold it is 0.4.
            binding.backgroundView.alpha = (0.4f + ((it.animatedValue as Float + swipeScrollThreshold) * 0.6f / swipeScrollThreshold))
        }

        animator.duration = 200
        animator.addListener(object : AnimatorListenerAdapter() {
            // Pager input and vertical sliding are turned back on only after the 200 ms animation
            // ends, so a new gesture cannot start during the snap back.
            override fun onAnimationEnd(animation: Animator) {
                viewModel.updatePagerEnabled(true)
                viewModel.updateFragmentVerticalSlidingEnabled(true)
            }
        })
        animator.start()
    }

    fun setImageAsPrivate(p: Boolean) {
        if (p) {
            binding.appBar.toolbar.setLogo(R.drawable.ic_baseline_lock_24)
            // The leading space separates the title text from the lock logo.
            binding.appBar.toolbar.title = " " + args.attachmentTitle
        } else {
            binding.appBar.toolbar.logo = null
            binding.appBar.toolbar.title = args.attachmentTitle
        }
    }

    override fun setNavigationBarColor(color: Int, isLight: Boolean) {
        // The passed color and isLight are ignored. The bar always gets the hint color at alpha
        // 110 of 255, about 43% opacity.
        super.setNavigationBarColor(color, true)
        windowUtils.resetNavigationBar()
        windowUtils.setNavigationBarColor(ColorUtils.setAlphaComponent(requireContext().resources.getColor(R.color.component_default_hint, null), 110))
    }

    /**
     * A null orientation or input mode falls back to unspecified orientation and adjust-nothing
     * soft input.
     */
    override fun setScreenOrientation(orientation: Int?) { super.setScreenOrientation(orientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) }
    override fun setSoftInputMode(mode: Int?) { super.setSoftInputMode(mode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) }

    fun shareImage(image: ImageMetaData) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // Shares a plain-text link built from the user id, the image's footprint and its
            // filename. The chooser is opened with no title.
            putExtra(Intent.EXTRA_TEXT, "https://app.example/${user.userId}/footprint/${image.footprint}?attachment=${image.filename}")
            putExtra(Intent.EXTRA_TITLE, args.attachmentTitle)
        }
        startActivity(Intent.createChooser(intent, null))
    }

    override fun adjustIndicator(){
        // currentIndex holds the last highlighted indicator. If it is negative, as before the
        // first highlight, the reset step is skipped.
        if(viewModel.stateFlow.value!!.currentIndex >= 0){
            val currentView: View? = binding.indicators.getChildAt(viewModel.stateFlow.value!!.currentIndex)
            if (currentView != null) {
                // previous indicator back to the default color
                currentView.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.attachment_1))
                val layoutParams = currentView.layoutParams as LinearLayout.LayoutParams
                // The previous indicator is restored to the default color, and its width is set to
                // MATCH_PARENT.
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                currentView.layoutParams = layoutParams
            }
        }

        binding.indicators.getChildAt(viewModel.stateFlow.value!!.selectedIndex)
        val nextView: View? = binding.indicators.getChildAt(viewModel.stateFlow.value!!.selectedIndex)
        nextView?.let{
            // selected indicator gets the highlight color
            it.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.attachment_2))
            // The selected index becomes currentIndex, so the next call resets this indicator
            // before highlighting a new one.
            viewModel.updateState(currentIndex = viewModel.stateFlow.value!!.selectedIndex)
            // at least 1dp wide
            val nextLayoutParams = it.layoutParams as LinearLayout.LayoutParams
            // The width is at least 1dp in pixels. Starting from the 0 or MATCH_PARENT (-1) width,
            // at density 3 this gives max(3, 0) = 3 px.
            nextLayoutParams.width = max(ViewUtils.dpToPx(1f, requireContext()).roundToInt(), nextLayoutParams.width)
            it.layoutParams = nextLayoutParams
        }
    }

    // Indicators on top of viewPager2
    private fun drawIndicator(){
        // init params
        val indicatorPars = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // The screen width is divided by density to get dp.
        val screenSize = displayMetrics.widthPixels / displayMetrics.density // get screen size in [DP]
        // no margin once the indicators get narrower than 5dp
        val margin: Int = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            if (screenSize / viewModel.stateFlow.value!!.items.size < 5f) 0f else 1f, displayMetrics))
        indicatorPars.setMargins(margin, 0, margin, 0)
        // One equal-weight indicator is added per item; an empty item list adds none.
        for(i in 0 until viewModel.stateFlow.value!!.items.size){
            val view = FrameLayout(requireContext())
            view.layoutParams = LinearLayout.LayoutParams(indicatorPars)
            view.setBackgroundColor((ContextCompat.getColor(requireContext(),R.color.attachment_1)))
            binding.indicators.addView(view)
        }
        // Highlights the selected indicator right after the indicators are built.
        adjustIndicator()
    }

    private fun initViewPagerAdapter() {
        adapter = ImageGalleryFragmentPagerAdapter(this, viewModel.stateFlow.value!!.items, imageGalleryPagerCallbacks)
        // image item fragment in view pager
        binding.galleryPager.bind(viewModel, this)
        binding.galleryPager.viewPager2?.adapter = adapter

        val vp: View? = binding.galleryPager.viewPager2
        if (vp?.isAttachedToWindow == true) {
            // The false argument jumps straight to the selected page without a scroll animation.
            binding.galleryPager.viewPager2?.setCurrentItem(viewModel.stateFlow.value!!.selectedIndex, false)
        } else {
            // If the pager is not attached yet, positioning waits for attachment. The listener
            // removes itself first, so it runs only once.
            vp?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    vp.removeOnAttachStateChangeListener(this)
                    binding.galleryPager.viewPager2?.setCurrentItem(viewModel.stateFlow.value!!.selectedIndex, false)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    private fun registerOnTouchEvents() {
        mainActivity.registerTouchListener(this) {
            // While vertical sliding is disabled, for example during the reset animation, every
            // event is reported as handled and no swipe processing runs.
            if (!viewModel.isFragmentVerticalSlidingEnabledFlow.value!!) {
                return@registerTouchListener true
            }

            // single finger events
            if (it.getPointerCount() == 1) {

                // finger lifted
                if (it.action == MotionEvent.ACTION_UP) {
                    // Lifting the finger resolves the swipe: progress past the threshold closes
                    // the gallery, and anything else animates back to rest.
                    if (viewModel.stateFlow.value!!.isSwipingDown && viewModel.stateFlow.value!!.swipeDownProgress > swipeScrollThreshold) {
                        closeGallery()
                        return@registerTouchListener true
                    } else {
                        resetSwipeDown()
                    }
                } else {
                    // Once a two-finger swipe has started, later single-finger moves are ignored
                    // unless a swipe-down is already in progress.
                    if (!viewModel.stateFlow.value!!.isSwipingDown && viewModel.stateFlow.value!!.isTwoFingerSwipe) {
                        return@registerTouchListener true
                    }
                    gestureDetector.onTouchEvent(it)
                }
            }
            // Events with more than one pointer are neither passed to the detector nor resolved.
            // Every path returns true.
            true
        }
    }

    private fun subscribeToObservable() {
        viewModel.stateFlow.observe(this) { state -> handleStateChange(state) }
        viewModel.isPagerEnabledFlow.observe(this) { isEnabled -> setPagerUserInputEnabled(isEnabled) }
    }

    private fun handleStateChange(state: GalleryItemState.Loaded) {
        // Lets the view model request closing; closeGallery's guard makes repeated closing states
        // harmless.
        if (state.isClosing) closeGallery()
    }

    /**
     * The pager may be null in the binding, in which case the enabled flag is not applied.
     */
    private fun setPagerUserInputEnabled(isEnabled: Boolean) { binding.galleryPager.viewPager2?.isUserInputEnabled = isEnabled }

}
/**************************************************************************************************/
