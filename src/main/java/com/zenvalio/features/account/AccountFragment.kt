/*
 * Shows an account screen that stacks a map fragment and a bottom-sheet fragment under a toolbar
 * whose look follows how far the sheet is pulled up. User data arrives by two routes. A
 * CursorLoader reads the cached user row from the content provider into the view model's account
 * state. Refresh events from the view model make loadAccount send network requests through
 * storage, and their outcomes come back as onEvent/onNotification callbacks keyed by integer
 * request types. The sheet's height fraction and scroll flag arrive as LiveData and drive
 * resizeBottomSheet and onScrollChanged, which size the sheet, shrink its corners and recolor the
 * toolbar. getUser() dereferences the account state with !!, so the view model must hold a user
 * before onCreateView runs.
 */
package com.zenvalio.features.account

import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import app.account.map.BottomViewModel
import app.sharedsaved.SharedArgsViewModel
import app.data.repository.DatabaseManager
import app.dialog.UserActionSheet
import app.map3.AccountMapFragment
import app.settings.SettingsDestination
import app.ui.actionbar.ActionBarHelper
import app.ui.binding.MainScreenBinding
import app.ui.fragments.BaseFragment
import app.ui.fragments.ScreenCallbacks
import com.zenvalio.ui.MainActivity
import app.ui.toolbarstyle.ConfigColors
import app.ui.toolbarstyle.ConfigIcon
import accountsheet.AccountBottomSheetFragment
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.AppPreferences
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.getDimensionPixels
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.takeWrapperTaps
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.gotev.uploadservice.observer.request.GlobalRequestObserver
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Besides the view lifecycle, it answers the ScreenCallbacks hooks onRefresh, screenName,
 * isBottomBarHidden, onEvent and onNotification.
 */
class AccountFragment : BaseFragment(), ScreenCallbacks {
    companion object {}

    /**
     * Scoped to this fragment by ownerProducer and created with the navigation argument; when
     * there is no arguments bundle, getNavArgs supplies "DEFAULT_NAV_ARG".
     */
    override val viewModel: AccountMapViewModel by viewModel(ownerProducer = { this }) {
        if (getNavArgs().navArg == "DEFAULT_NAV_ARG") parametersOf("DEFAULT_NAV_ARG")
        else parametersOf(getNavArgs().navArg)
    }
    private val sharedViewModel: BottomViewModel by viewModel()

    private val navigationViewModel: SharedArgsViewModel<*> by viewModel()

    private lateinit var binding: MainScreenBinding
    private val loaderId = 0 // fixed: the fragment made anew after a rotation finds its loader again
    private lateinit var bottomSheetBackgroundDrawable: MaterialShapeDrawable

    /**
     * Set 500 ms after onCreateView by markDelayElapsed. Until then tab changes do not bounce the
     * sheet, and toolbar updates pass false as updateConfig's second argument.
     */
    private var isDelayElapsed = false
    /**
     * Mirrors the requestInProgress flag of the account state, so a finished cursor load can copy
     * the current request status into the new state.
     */
    private var isLoading = false

    /**
     * Set again on every onResume, so the first resize after a resume makes the bottom navigation
     * background transparent once more.
     */
    private var needsBackgroundReset = true
    /**
     * The edit item shows only for the account owner and the more item only for other users; the
     * share item stays as inflated.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.activity_account, menu)
            menu.findItem(R.id.action_edit_profile).isVisible = getUser().isAccountOwner
            menu.findItem(R.id.action_more).isVisible = !getUser().isAccountOwner
        }

        // Picks the white icon variants when the app bar is dark. appBarConfigurator is
        // dereferenced with !!, so the menu must not be prepared before onCreateView has merged
        // the configurator.
        override fun onPrepareMenu(menu: Menu) {
            menu.findItem(R.id.action_edit_profile).icon = ResourcesCompat.getDrawable(
                resources,
                if (viewModel.appBarConfigurator!!.isDarkOn) {
                    R.drawable.ic_edit_profile_white
                } else {
                    R.drawable.ic_edit_profile
                },
                null
            )

            menu.findItem(R.id.action_linked).icon = ResourcesCompat.getDrawable(
                resources,
                if (viewModel.appBarConfigurator!!.isDarkOn) {
                    R.drawable.ic_share_white
                } else {
                    R.drawable.ic_share
                },
                null
            )

            menu.findItem(R.id.action_more).icon = ResourcesCompat.getDrawable(
                resources,
                if (viewModel.appBarConfigurator!!.isDarkOn) {
                    R.drawable.ic_more_profile_white
                } else {
                    R.drawable.ic_more_profile
                },
                null
            )
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.action_edit_profile -> {
                    // The callback forces a reload after the settings screen, so edits to the
                    // profile show up here.
                    navigator.openUserSettings(SettingsDestination.EditProfile(getUser())) {
                        viewModel.requestAccountRefresh(true)
                    }
                    return true
                }

                R.id.action_linked -> {
                    navigator.openAccount(getUser())
                    return true
                }

                R.id.action_more -> {
                    showProfileMenu()
                    return true
                }

                else -> {
                    return false
                }
            }
        }

    }

    /**
     * Lazy, so requireActivity() runs only when onCreateView first registers the observer; it
     * stays registered until onDestroy.
     */
    private val requestObserver: GlobalRequestObserver by lazy { createRequestObserver() }
    /**
     * Enabled from the start; onViewCreated binds it to the view lifecycle, so it only intercepts
     * back presses while the view exists.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Only the fixed loaderId is served; any other id throws.
            if (id != loaderId) {
                throw RuntimeException("Unknown Loader id.")
            }
            // The bundle comes from onViewCreated. userId.toString() turns a missing id into the
            // text "null".
            val userId = args?.getString("com.zenvalio.app.EXTRA_USER_ID")
            // Rows are sorted by user_maps.um_map_sort_date descending, so the row read by
            // moveToFirst is the one with the newest map sort date.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.SESSION_URI,
                UserInfo.USER_PROJECTION,
                "ui_user_id = ?",
                arrayOf(userId.toString()),
                "user_maps.um_map_sort_date DESC"
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            // Results are dropped when the fragment is detached (context null), the cursor is null
            // or closed, or another loader delivered them.
            if (context != null && cursor != null && !cursor.isClosed && loader.id == loaderId) {
                // An empty cursor leaves the user untouched, but the offline check and header
                // update below still run.
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    val newUser = UserInfo(cursor).apply {
                        // Keep the already known name when the cached row has none
                        val knownName = viewModel.accountStateLiveData.value?.user?.name
                        if (knownName != null && name == null) {
                            name = knownName
                        }
                    }

                    viewModel.appBarConfigurator?.title = newUser.name
                    // The cursor itself is kept in state. requestInProgress copies isLoading, so a
                    // network load started before the cached row arrived stays marked as running.
                    viewModel.updateAccountState {
                        it.copy(
                            user = newUser,
                            initialLoadComplete = true,
                            cursor = cursor,
                            requestInProgress = isLoading
                        )
                    }
                }

                // The no-connection view appears only when no network result has arrived since
                // this view was created and the device is offline. onCreateView clears
                // dataLoadedFromNetwork, and notification 20 sets it.
                if (viewModel.accountStateLiveData.value?.dataLoadedFromNetwork != true && !storage.isNetworkAvailable()) {
                    viewModel.updateAccountState {
                        it.copy(
                            showNoConnectionView = true
                        )
                    }
                }

                // Runs again because the freshly read row may carry a different follower state or
                // name.
                updateHeader()
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) = Unit
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registers on every view creation; the matching unregister is in onDestroy.
        requestObserver.register()

        // Reset the flags when view is created
        viewModel.updateAccountState { it.copy(initialLoadComplete = false) }

        // Cleared so onLoadFinished's offline check treats this view as not yet fed by the
        // network.
        viewModel.updateAccountState { it.copy(dataLoadedFromNetwork = false) }
        // Builds a white sheet background with rounded top corners; resizeBottomSheet later
        // rebuilds its shape with smaller radii as the sheet nears full height.
        val cornerRadius = resources.getDimension(R.dimen.bottom_sheet_corner_radius)
        val shapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
            .build()

        bottomSheetBackgroundDrawable = MaterialShapeDrawable(shapeAppearanceModel).apply {
            setFillColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.white)))
        }

        // Inflate the layout
        binding = MainScreenBinding.inflate(inflater, container, false)

        // These calls touch binding, so they must follow the inflate above.
        observeViewModel()
        updateHeader()
        setupReloadButton()
        observeBottomState()
        // Apply the bottom sheet background after inflation
        binding.root.post {
            updateBottomSheetBackground()
        }

        // resizeBottomSheet reads binding.root.height and toolbar.bottom, which are 0 before
        // layout, so the observers are attached only once the root has been laid out.
        if (binding.root.isLaidOut)
            observeLiveData()
        else binding.root.post { observeLiveData() }

        // The toolbar starts with the hamburger icon and the user's name; its navigation click
        // runs the same onBackPressed as the system back button.
        viewModel.mergeAppBarConfigurator(ActionBarHelper(mainActivity, binding.toolbarLayout.toolbar))
            .configure(
                ConfigIcon(R.drawable.ic_hamburguer),
                getUser().name,
                arguments == null,
                isVisible = true,
                onNavigationClick = ::onBackPressed
            )

        // This handler is not cancelled when the view goes away; markDelayElapsed guards itself
        // with isFragmentActive().
        Handler(Looper.getMainLooper()).postDelayed({
            markDelayElapsed()
        }, 500)

        return binding.accountRoot
    }

    override fun onDestroy() {
        super.onDestroy()
        requestObserver.unregister()
    }

    /**
     * Clearing the flag here keeps a request left over from before the pause from blocking
     * loadAccount's early return after the next resume.
     */
    override fun onPause() {
        super.onPause()
        viewModel.updateAccountState { it.copy(requestInProgress = false) }
        isLoading = false
        viewModel.updateAccountState { it.copy(requestInProgress = false) }
    }

    override fun onResume() {
        super.onResume()
        needsBackgroundReset = true

        // The flags are cleared before the refresh request so the loadAccount it triggers is not
        // skipped as already running.
        isLoading = false
        viewModel.updateAccountState { it.copy(requestInProgress = false) }

        viewModel.requestAccountRefresh()
    }
    override fun onStart() {
        super.onStart()
        // Re-added on every start because onStop removes it; tying it to viewLifecycleOwner also
        // removes it when the view is destroyed.
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    override fun onStop() {
        super.onStop()
        viewModel.appBarConfigurator!!.removeMenuProvider(menuProvider)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        // Child fragments are added only when the layout contains both containers.
        if (view.findViewById<View>(R.id.mapContainer) != null &&
            view.findViewById<View>(R.id.fragmentHost) != null
        ) {
            addStatisticsFragment()
            addProfileFragment()
        }

        // Load initial data
        val data = Bundle().apply {
            putString("com.zenvalio.app.EXTRA_USER_ID", getUser().id)
        }
        // With a fixed id, initLoader reconnects to an existing loader and redelivers its last
        // cursor; the data bundle is used only when a new loader has to be created.
        LoaderManager.getInstance(this).initLoader(loaderId, data, loaderCallbacks)
    }

    override fun onRefresh() {
        refreshContent(true)
    }

    /**
     * Yields "profile/self" for the owner and "profile" otherwise, because orEmpty() turns the
     * null branch into an empty string.
     */
    override val screenName: String get() =
        "profile" + (if (getUser().isAccountOwner) "/self" else null).orEmpty()

    /**
     * True only while the sheet reports isExpanded. Any exception is logged to Crashlytics and the
     * bar counts as shown.
     */
    override fun isBottomBarHidden(): Boolean {
        try {
            return viewModel.profileView.value?.isExpanded == true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
    }

    /**
     * Request types not listed here fall through to the base class. For type 20 the loading flags
     * are cleared, and the generic error shows only while the fragment is visible.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        when (requestType) {
            20 -> {
                isLoading = false
                viewModel.updateAccountState { it.copy(requestInProgress = false) }
                if (isVisible) coreUtil.showGenericError()
            }

            72 -> {
                viewModel.updateAccountState { it.copy(followRequested = false) }
                coreUtil.showSnackbar(message)
            }

            180 -> viewModel.updateAccountState {
                it.copy(requestInProgress = false)
            }

            else -> super.onEvent(requestType, metaData, message)
        }
    }

    /**
     * Type 20 marks that network data has arrived, which suppresses the no-connection view in
     * onLoadFinished. Type 72 resets the stored request time for the logged-in user and forces a
     * reload.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            20 -> {
                isLoading = false
                viewModel.updateAccountState { it.copy(dataLoadedFromNetwork = true) }
            }

            72 -> {
                viewModel.updateAccountState { it.copy(followRequested = false) }
                AppPreferences(requireContext()).resetUserRequestTime(
                    DatabaseManager.getInstance().loggedUserId
                )
                viewModel.requestAccountRefresh(true)
            }

            180 -> {
                viewModel.updateAccountState { it.copy(requestInProgress = false) }
            }

            200 -> {
                coreUtil.showMessageRes(R.string.msg_request_unsuccessful, -1)
            }

            210 -> {
                coreUtil.showMessageRes(R.string.msg_request_unsuccessful_follow_decline, -1)
            }

            else -> super.onNotification(requestType, metaData)
        }
    }

    private fun observeViewModel() {
        // Every account state event leads to a load, with the event's reload flag. The first comes from
        // onResume's refresh when one is due: a load at start would ask for the user, whose answer marks the
        // user fresh before that check, so the statistics (sent with the coordinates) would never be asked for.
        viewModel.refreshStateLiveData.observe(viewLifecycleOwner) { event ->
            loadAccount(event.refreshing)
        }

        // The progress bar and the reload button's parent are always set to opposite visibility by
        // updateLoadingState.
        viewModel.resourceStateLiveData.observe(viewLifecycleOwner) {
            updateLoadingState()
        }
    }

    private fun observeLiveData() {
        // Null values are skipped so a cleared LiveData does not resize the sheet or recolor the
        // toolbar.
        viewModel.profileScoreLiveData.observe(viewLifecycleOwner) {
            it ?: return@observe
            resizeBottomSheet(it)
        }

        viewModel.profileFlagLiveData.observe(viewLifecycleOwner) {
            it ?: return@observe
            onScrollChanged(it)
        }
    }

    private fun onScrollChanged(scrollViewIsScrolled: Boolean) {
        // Acts only while the sheet is fully expanded. A scrolled sheet gets the blue_logo_dark
        // background with the last flag false; an unscrolled one gets primary with true.
        if (viewModel.profileView.value!!.state != BottomSheetBehavior.STATE_EXPANDED) return
        (viewModel.appBarConfigurator)?.let { ab ->
            val backgroundColorRes = scrollViewIsScrolled.pick(R.color.blue_logo_dark, R.color.primary)

            ab.updateConfig(
                ConfigColors(
                    backgroundColorRes = backgroundColorRes,
                    R.color.white,
                    false,
                    R.drawable.ic_close,
                    !scrollViewIsScrolled
                ),
                isDelayElapsed
            )
        }
    }

    private fun observeBottomState() {
        val liveData = viewModel.profileTabLiveData
        liveData.observe(viewLifecycleOwner, ::handleBottomStateChange)
    }

    /**
     * The title follows the tab: the user's name for PROFILE, the map title for STATISTICS. After
     * the startup delay each tab change also gives the sheet a short bounce.
     */
    private fun handleBottomStateChange(menuId: AccountBottomTab?) {
        menuId ?: return

        when (menuId) {
            AccountBottomTab.PROFILE -> {
                viewModel.appBarConfigurator?.title = getUser().name
            }

            AccountBottomTab.STATISTICS -> {
                viewModel.appBarConfigurator?.title = getString(R.string.title_map)
            }
        }

        if (isDelayElapsed)
            animateBottomSheetUp()
    }

    /**
     * Example with root height 2000, toolbar bottom 200 and top corners space 40. At fraction 0.5
     * the sheet is (2000-40-200)*0.5+40 = 920 px with minimum width and full corners. At 0.9,
     * widthProgress is 0.5 and eased progress 0.25, so height is 1624+50 = 1674 and corners and
     * handle width shrink to 75%. At 1.0 the height is 2000, corners are 0 and the width equals
     * the root width.
     */
    private fun resizeBottomSheet(relativeBottomSheetHeight: Float) {
        val toolbar = binding.toolbarLayout.toolbar

        val toolbarHeight = toolbar.bottom

        val topCornersSpace = requireContext().getDimensionPixels(R.dimen.top_corners_space)

        var sheetHeight =
            ((binding.root.height - topCornersSpace - toolbarHeight) * relativeBottomSheetHeight + topCornersSpace).toInt()

        val threshold = 0.8 // When to start expanding width

        var topCorners = resources.getDimension(R.dimen.bottom_sheet_corner_radius)
        var inputWidth = resources.getDimension(R.dimen.bottom_sheet_message_width)
        val minWidth = resources.getDimension(R.dimen.parent_min_with).toInt()
        var width = minWidth

        if (relativeBottomSheetHeight > threshold) {
            // Calculate progress in width expansion phase (0.0-1.0)
            val widthProgress = (relativeBottomSheetHeight - threshold) / (1 - threshold)

            // Apply easing for smoother transition
            val easedProgress = widthProgress * widthProgress
            // Clamping keeps the height and width growth from going past the toolbar height and
            // the root width.
            val clampedProgress = easedProgress.coerceIn(0.0, 1.0)

            // Grow the sheet by the toolbar height
            sheetHeight += (toolbarHeight * clampedProgress).toInt()

            // Calculate new dimensions
            val shrinkFactor = (1.0 - easedProgress).toFloat()
            topCorners *= shrinkFactor
            inputWidth *= shrinkFactor
            if (width > 0) width += (clampedProgress * (binding.root.width - minWidth)).toInt()
        }

        // The layout params are changed in place, so the requestLayout below is what makes the new
        // size take effect.
        binding.fragmentHost.layoutParams.height = sheetHeight
        binding.fragmentHost.layoutParams.width = width

        val shapeAppearanceModel = bottomSheetBackgroundDrawable.shapeAppearanceModel
            .toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, topCorners)
            .setTopRightCorner(CornerFamily.ROUNDED, topCorners)
            .build()
        bottomSheetBackgroundDrawable.shapeAppearanceModel = shapeAppearanceModel

        binding.dragHandle.layoutParams.width = inputWidth.toInt()

        binding.fragmentHost.invalidate()
        binding.fragmentHost.requestLayout()

        // Make the bottom navigation background transparent once
        if (needsBackgroundReset) {
            // Looks inside the profile child fragment's host for the bottom navigation view, so
            // the child must already be attached.
            binding.navHost.findViewById<View>(R.id.bottomNavigationView)
                .setBackgroundColor(Color.TRANSPARENT)
            needsBackgroundReset = false // Prevent further resets
        }

        // Only a nearly full sheet (above 0.99) gets the close icon and sheet colors; anything
        // lower restores the hamburger icon.
        val openWidth = relativeBottomSheetHeight > 0.99

        val bottomTabs = viewModel.profileView.value

        val expanded = bottomTabs?.isExpanded == true
        val props = if (openWidth) {
            val backgroundColorRes = expanded.pick(R.color.blue_logo_dark, R.color.primary)
            ConfigColors(
                backgroundColorRes = backgroundColorRes,
                R.color.white,
                false,
                R.drawable.ic_close,
                !expanded
            )
        } else {
            ConfigIcon(R.drawable.ic_hamburguer)
        }

        // The second argument is true only after the startup delay and while the sheet is fully
        // open.
        viewModel.appBarConfigurator?.updateConfig(
            props,
            isDelayElapsed && openWidth
        )
        // Stores the computed pixel size in the profile state, next to the expanded flag and sheet
        // state read elsewhere in this class.
        viewModel.updateProfileState {
            it.copy(height = sheetHeight, width = width)
        }
    }

    /**
     * Without an arguments bundle, a default AccountNavArgs carries "DEFAULT_NAV_ARG", the same
     * value the view model parameter is built from.
     */
    private fun getNavArgs(): AccountNavArgs {
        return arguments?.let { AccountNavArgs.fromBundle(it) }
            ?: AccountNavArgs("DEFAULT_NAV_ARG")
    }

    /**
     * Throws if the account state has no value; every caller relies on the view model being seeded
     * with a user.
     */
    private fun getUser() = viewModel.accountStateLiveData.value!!.user

    private fun updateLoadingState() {
        binding.progressBar.setVisible(viewModel.resourceStateLiveData.value!!.isLoading)
        (binding.reloadImageButton.parent as View).setVisible(!viewModel.resourceStateLiveData.value!!.isLoading)
    }

    private fun updateBottomSheetBackground() {
        binding.fragmentHost.background = bottomSheetBackgroundDrawable
    }

    private fun onBackPressed() {
        // When the sheet is expanded, back only scrolls the content to the top and drops the sheet
        // to half-expanded, keeping the map as is. Otherwise the screen publishes an empty
        // "account_closed" result before leaving.
        if (viewModel.profileView.value!!.state == BottomSheetBehavior.STATE_EXPANDED)
            refreshContent(false)
        else {
            setFragmentResult("account_closed", Bundle())
            // At the profile tab's root, back walks the tabs as everywhere else.
            if (findNavController().currentDestination?.id == R.id.footprints)
                (activity as MainActivity).handleBackPress()
            else navigator.close()
        }
    }

    /**
     * Bound to the header's primary and secondary buttons in updateHeader; the view argument is
     * not needed.
     */
    private fun onFollowClick(v: View) = onAcceptClick()
    private fun onUnfollowClick(v: View) = onRejectClick()

    private fun onAcceptClick() = updateRelationship(true)

    private fun onRejectClick() = updateRelationship(false)

    private fun markDelayElapsed() {
        // The delayed post can fire after the fragment is gone, so the flag is only set while the
        // fragment is active.
        if (!isFragmentActive()) return
        isDelayElapsed = true
    }

    /**
     * Moves the sheet 15 px down over 300 ms with acceleration, then animateBottomSheetDown brings
     * it back to 0.
     */
    private fun animateBottomSheetUp() {
        binding.fragmentHost.animate()
            .translationY(15F)
            .setDuration(300)
            .withEndAction {
                // Move back after the first motion completes
                animateBottomSheetDown()
            }
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    private fun animateBottomSheetDown() {
        // The end action can run after the fragment has left, so it checks before touching
        // binding.
        if (!isFragmentActive()) return

        binding.fragmentHost.animate()
            .translationY(0F)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun createRequestObserver(): GlobalRequestObserver =
        GlobalRequestObserver(requireActivity().application, storage)

    /**
     * The sheet shows the current user; its toggle answers through onProfileMenuItem, whose
     * boolean reports whether the mute request was sent.
     */
    private fun showProfileMenu() {
        val dialogFragment = UserActionSheet.newInstance().apply {
            setUser(getUser())
            setToggleListener(::onProfileMenuItem)
            setWebLauncher(navigator)
        }
        dialogFragment.show(
            mainActivity.supportFragmentManager,
            "profile_menu_dialog_fragment"
        )
    }

    /**
     * Returns whether the mute request was sent. When offline it shows an error and returns
     * false.
     */
    private fun onProfileMenuItem(targetId: String, follow: Boolean): Boolean {
        if (storage.isNetworkAvailable()) {
            storage.muteUser(targetId, follow)
            return true
        }
        coreUtil.showGenericError()
        return false
    }

    /**
     * Online, it does nothing while a request is already marked in progress; otherwise it marks
     * one and sends the user update and footprints requests. Offline, only a user-requested reload
     * shows an error, and the loading flags are cleared in every offline case.
     */
    private fun loadAccount(isReload: Boolean) {
        if (storage.isNetworkAvailable()) {
            if (viewModel.accountStateLiveData.value?.requestInProgress == true) return
            isLoading = true
            viewModel.updateAccountState { it.copy(requestInProgress = true) }
            storage.updateUser(getUser())
            storage.requestUserFootprints(getUser(), null)
        } else {
            if (isReload) coreUtil.showGenericError()
            viewModel.updateAccountState { it.copy(requestInProgress = false) }
            isLoading = false
        }
    }

    /**
     * Scrolls the active tab's content to the top, optionally asks the map fragment to refresh,
     * then sets the sheet to half-expanded with isExpanded true. Any failure, such as a missing
     * view, is logged to Crashlytics.
     */
    private fun refreshContent(resetMap: Boolean) {
        try {
            with(viewModel.profileView.value!!) {
                when (tab) {
                    AccountBottomTab.PROFILE -> {
                        val recyclerId = R.id.list_status_recycler_view
                        val recyclerView = binding.root.findViewById<RecyclerView>(recyclerId)
                        recyclerView.scrollToPosition(0)
                    }

                    AccountBottomTab.STATISTICS -> {
                        val scrollViewId = R.id.scrollView
                        val scrollView = binding.root.findViewById<NestedScrollView>(scrollViewId)
                        scrollView.scrollTo(0, 0)
                    }
                }
            }
            if (resetMap) (childFragmentManager.findFragmentById(binding.mapContainer.id) as? AccountMapFragment)?.refreshAccountMap()
            viewModel.updateProfileState {
                it.copy(isExpanded = true, state = BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun updateRelationship(isFollowed: Boolean) {
        if (storage.isNetworkAvailable()) {
            if (isFollowed) storage.acceptFollow(getUser().id)
            else storage.declineFollow(getUser().id)
            // The accept container is hidden right after the request is sent, without waiting for
            // its result.
            viewModel.updateAccountState { it.copy(forceHideFollowerAcceptContainer = true) }
        } else coreUtil.showGenericError()
    }

    private fun updateHeader() = with(binding) {
        // The owner's state is replaced by 7, so the accept container can show only for another
        // user whose follower state is 2 and who has not been force-hidden.
        val followerState = if (getUser().isAccountOwner) 7 else getUser().followerState

        val showFollower = followerState == 2 &&
                !viewModel.accountStateLiveData.value!!.forceHideFollowerAcceptContainer &&
                !viewModel.accountStateLiveData.value!!.forceHideFollowerAcceptContainer

        followerAcceptContainer.setVisible(showFollower)
        // Uses the first name when present, otherwise the full name.
        message.text = resources.getString(R.string.title_want_to_follow, getUser().firstName ?: getUser().name)

        binding.primaryButton.setOnClickListener(::onFollowClick)
        binding.secondaryButton.setOnClickListener(::onUnfollowClick)
    }

    private fun setupReloadButton() {
        binding.reloadImageButton.setOnClickListener {
            // This check calls NetworkUtils directly on the context instead of
            // storage.isNetworkAvailable().
            if (NetworkUtils.isNetworkAvailable(requireContext()))
                viewModel.requestAccountRefresh(true)
            else
                coreUtil.showGenericError()
        }
        binding.reloadImageButton.takeWrapperTaps()
    }

    private fun addProfileFragment() {
        // After recreation the child fragment manager restores the earlier child, so a filled
        // container is left alone to avoid a second instance.
        if (childFragmentManager.findFragmentById(binding.navHost.id) != null) return
        childFragmentManager.beginTransaction()
            .add(
                binding.navHost.id,
                AccountBottomSheetFragment.newInstance(getNavArgs()),
                null
            )
            .commit()
    }

    private fun addStatisticsFragment() {
        // Same guard as addProfileFragment, applied to the map container.
        if (childFragmentManager.findFragmentById(binding.mapContainer.id) != null) return
        childFragmentManager.beginTransaction()
            .add(binding.mapContainer.id, AccountMapFragment.newInstance(getNavArgs()), null)
            .commit()
    }

}
