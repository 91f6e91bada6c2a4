/*
 * Shows a user profile: a header with profile, stats and follow controls above a grid of the
 * user's trips. It shows the signed-in user when the fragment has no arguments, and otherwise the
 * user in the navigation argument. A CursorLoader reads the user row joined with trips from the
 * content provider; the first row becomes a UserInfo handed to the view model, and the observed
 * State is passed to AccountAdapter together with the listeners that route clicks back here.
 * Network work goes through networkManager, and results return through onRequestSuccess and
 * onRequestError keyed by request type, which reset isRequesting and the swipe-refresh indicator.
 * Picked profile images pass through a round cropper on newer platforms and then through
 * updateUserImage, which scales, recompresses and uploads them.
 */
package com.zenvalio.app.account

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.NavOptions
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.ListScrollable
import com.zenvalio.app.MenuActivity
import com.zenvalio.app.NewEditTripActivity
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.AssetJsonReader
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.SharedPrefsHelper
import com.zenvalio.util.SpacingItemDecoration
import com.zenvalio.util.ViewUtils
import com.zenvalio.view.ListStateHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import databinding.AccountBinding
import dialogs.OptionsDialog
import dialogs.ProfileMenuDialog
import navargs.AccountFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import refresh.SwipeRefreshHelper
import session.SessionManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import kotlin.math.max
import kotlin.math.roundToInt

class AccountFragment : BaseFragment(), ListScrollable {

    /**
     * Assigned in onCreateView; anything that touches it before then throws, which is why some
     * callers wrap access in try/catch.
     */
    private lateinit var binding: AccountBinding

    /**
     * Created in onCreateView; onPause, the request callbacks and setUserImageLoading all drive
     * its refreshing state.
     */
    private lateinit var swipeRefreshHelper: SwipeRefreshHelper
    /**
     * Scroll distance in pixels past which the app bar turns opaque, computed from 75 dp in
     * onCreateView.
     */
    private var toolbarThreshold = 0
    /**
     * Becomes true 500 ms after onCreateView if the fragment is still attached, and is passed with
     * every app bar state change from the scroll listener.
     */
    private var isReady = false
    /**
     * Guards against sending a second user request while one is pending; cleared on success or
     * error of request type 20, and in onPause and onResume.
     */
    private var isRequesting = false
    /**
     * Set after a successful user refresh and cleared again when the loader next delivers a row,
     * on errors and on resume.
     */
    private var hasRefreshed = false
    /**
     * Nothing shown here sets it to true, so onResume takes the delayed branch.
     */
    private var shouldRefreshOnResume = false

    /**
     * A grid whose column count comes from calculateColumns; header-type items span the full row
     * through the span lookup set in onCreateView.
     */
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Current user shown; replaced by onCreateView and then by every State the view model emits,
     * so menu visibility and requests always use the latest value.
     */
    private var userInfo = UserInfo()

    /**
     * The Koin factory receives navArgsParameters(), so the view model gets either the default
     * marker or the nav argument.
     */
    override val viewModel: AccountViewModel by viewModel<AccountViewModel> { navArgsParameters() }

    /**
     * Built lazily on first access, after viewModel exists, so the sources and listeners it is
     * given are already initialised.
     */
    private val adapter by lazy { AccountAdapter(
            lifecycleScope,
            viewModel.profileSource(),
            viewModel.tripSource(),
            adapterListener, headerListener, tripListener, statListener) }

    /**
     * A fresh id per fragment instance; onCreateLoader rejects any other id.
     */
    private val loaderId = LoaderIds.nextId()

    /**
     * Added in onStart and removed in onStop, so the menu appears only while the fragment is
     * started.
     */
    private val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_account, menu)

            // The list menu is shown only on the signed-in user's own profile and the profile menu
            // only on someone else's; exactly one of the two is visible.
            menu.findItem(R.id.menu_item_list_menu).isVisible = userInfo.isAccountOwner()
            menu.findItem(R.id.menu_item_profile_menu).isVisible = !userInfo.isAccountOwner()
        }

        override fun onPrepareMenu(menu: Menu) {
            // Throws if no app bar is bound; onCreateView binds one before the menu provider is
            // added in onStart.
            val opaque = viewModel.appBarConfigurator!!.titleState.isOpaque()
            // Each icon switches to its white variant while the title state is opaque, so it stays
            // visible against the coloured bar.
            menu.findItem(R.id.menu_item_list_menu).icon =
                    ResourcesCompat.getDrawable(
                        resources,
                        if (opaque) {
                            R.drawable.menu_white
                        } else {
                            R.drawable.menu
                        },
                        null
                    )
            menu.findItem(R.id.menu_item_map_menu).icon =
                    ResourcesCompat.getDrawable(
                        resources,
                        if (opaque) {
                            R.drawable.my_location_white
                        } else {
                            R.drawable.my_location
                        },
                        null
                    )
            menu.findItem(R.id.menu_item_profile_menu).icon =
                    ResourcesCompat.getDrawable(
                        resources,
                        if (opaque) {
                            R.drawable.more_vert_white
                        } else {
                            R.drawable.more_vert
                        },
                        null
                    )
        }

        // Returns true for the three handled items; any other item returns false so that other
        // providers or the host can handle it.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            val success: Boolean
            when (menuItem.itemId) {
                R.id.menu_item_map_menu -> {
                    navigationService.openMap(this@AccountFragment.userInfo)
                    success = true
                }

                R.id.menu_item_list_menu -> {
                    val intent = Intent(this@AccountFragment.requireContext(), MenuActivity::class.java)
                    // Passes the displayed user to MenuActivity under the extra key it is read
                    // back from.
                    intent.putExtra("com.zenvalio.app.EXTRA_USER_INFO", this@AccountFragment.userInfo)
                    this@AccountFragment.startActivity(intent)
                    success = true
                }

                R.id.menu_item_profile_menu -> {
                    this@AccountFragment.showProfileMenu()
                    success = true
                }

                else -> success = false
            }

            return success
        }

        override fun onMenuClosed(menu: Menu) {}
    }

    /**
     * Created on first access in onCreateView; registered there and unregistered in onDestroy.
     */
    private val requestObserver by lazy { GlobalRequestObserver(requireActivity().application, this.networkManager) }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
        }

        // Picks the app bar state on every scroll: opaque once the first visible position is past
        // the top or the first child's top has moved up by at least toolbarThreshold. Example:
        // with a threshold of 150 px and a first child at top -160, 160 >= 150 gives OPAQUE.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisible = this@AccountFragment.layoutManager.m2()
            val view = recyclerView.getChildAt(0)

            // With no child laid out yet there is no offset to measure, so the state is left as it
            // is.
            if (view != null) {
                this@AccountFragment.viewModel.appBarConfigurator?.setState(
                    if (firstVisible != 0 || -view.top >= this@AccountFragment.toolbarThreshold) {
                        AppBarConfigurator.TitleState.OPAQUE
                    } else {
                        AppBarConfigurator.TitleState.TRANSPARENT_NO_TITLE
                    },
                    this@AccountFragment.isReady
                )
            }
        }
    }

    /**
     * Launchers are registered as property initialisers because registerForActivityResult must be
     * called before the fragment is created. This one handles the ACTION_PICK intent used below
     * API 33 and uploads the returned content URI directly, without cropping.
     */
    private val profileImageLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                updateUserImage(it)
            }
        }
    }

    /**
     * Handles the API 33+ photo picker; a cancelled pick gives null and nothing happens. A chosen
     * image is sent to the cropper with an oval, square-ratio setup instead of being uploaded
     * directly.
     */
    private val pickImageLauncher = this.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) {
            // round crop for the profile picture
            val options = CropImageOptions()
            options.guidelines = CropImageView.Guidelines.OFF
            options.M = 0.0f
            options.K = 1.0f
            // OVAL together with I = 1 and J = 1 below gives the round crop.
            options.cropShape = CropImageView.CropShape.OVAL
            options.H = true
            options.I = 1
            options.J = 1
            options.C0 = ContextCompat.getColor(requireContext(), 2131099694)
            options.D0 = ContextCompat.getColor(requireContext(), 2131100556)
            options.a0 = getString(2132018128)
            options.B0 = ContextCompat.getColor(requireContext(), 2131099687)
            options.b0 = ContextCompat.getColor(requireContext(), 2131100556)
            options.t0 = 2131231233
            options.s0 = getString(2132018387)
            options.E0 = ContextCompat.getColor(requireContext(), 2131100556)
            options.m0 = true
            options.n0 = false
            options.E = true
            options.C = false
            options.X = 640
            // The cropper's result comes back through cropImageLauncher, declared below; it is
            // initialised by the time this callback can run.
            cropImageLauncher.launch(CropImageContractOptions(uri, options))
        }
    }

    /**
     * Only a successful crop continues; a cancelled or failed crop leaves the current image
     * untouched.
     */
    private val cropImageLauncher = this.registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // A non-null value from the result is passed to updateUserImage as the content URI to
            // upload.
            result.g()?.let { updateUserImage(it) }
        }
    }

    /**
     * Whatever the editor returns, the user is requested again without showing the refresh
     * indicator, so edits made there reach the header.
     */
    private val profileEditLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        this@AccountFragment.setUserImageLoading(false)
    }

    /**
     * Only an OK result carrying a Map extra opens the new trip; a cancelled builder or missing
     * extra does nothing.
     */
    @Suppress("DEPRECATION")
    private val newTripLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.extras?.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")?.let { trip ->
                this@AccountFragment.navigationService.openCreatedTrip(this@AccountFragment.userInfo, trip)
            }
        }
    }

    /**
     * Handles every click from the profile header.
     */
    private val adapterListener = object : ProfileViewHolder.Listener {
        override fun onEditProfileClicked() {
            this@AccountFragment.openProfileEditor()
        }

        // Ignored while a user request is pending, so the header cannot enable or disable
        // swipe-refresh mid-refresh.
        override fun onRefreshEnabledChanged(enabled: Boolean) {
            if (!this@AccountFragment.isRequesting) {
                this@AccountFragment.swipeRefreshHelper.setEnabled(enabled)
            }
        }

        override fun onTripsClicked() {
            this@AccountFragment.showUserTrips()
        }

        override fun onCountriesClicked() {
            this@AccountFragment.showUserTrips()
        }

        override fun onFollowersClicked() {
            this@AccountFragment.navigationService.openFollowers(this@AccountFragment.userInfo)
        }

        // Requires a connection. followingState 1 and 2 ask for confirmation before unfollowUser,
        // with 2 using the cancel-request wording and 1 the unfollow wording. State 3 follows at
        // once and shows a loading state until request 180 finishes. Any other value does nothing.
        override fun onFollowClicked() {
            if (!this@AccountFragment.networkManager.isOnline()) {
                this@AccountFragment.messageDisplayer.showNoConnection()
                return
            }

            val followingState = this@AccountFragment.userInfo.followingState
            if (followingState == 1 || followingState == 2) {
                val dialog = AlertDialog.Builder(this@AccountFragment.requireContext())
                    .g(
                        this@AccountFragment.getString(
                            if (this@AccountFragment.userInfo.followingState == 2) {
                                R.string.permission_request_cancel_dialog_message
                            } else {
                                R.string.permission_unfollow_dialog_message
                            },
                            this@AccountFragment.userInfo.userName
                        )
                    )
                    .l(this@AccountFragment.getString(R.string.unfollow_edit)) { dialog, _ ->
                        dialog.dismiss()
                        // The current followingState is sent with the unfollow so the network
                        // layer receives the state being undone; USER_URI is passed along with the
                        // call.
                        this@AccountFragment.networkManager.unfollowUser(
                            this@AccountFragment.userInfo.userId,
                            this@AccountFragment.userInfo.followingState,
                            arrayOf(ZenvaLioContentProvider.USER_URI)
                        )
                    }
                    .i(this@AccountFragment.getString(R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                // Styling is applied after create() and before show() so the first display already
                // carries it.
                ViewUtils.styleDialog(dialog, this@AccountFragment.requireContext())
                dialog.show()
            } else if (followingState == 3) {
                // The loading flag is cleared by onRequestSuccess or onRequestError for type 180,
                // or in onPause.
                this@AccountFragment.viewModel.setFollowLoading(true)
                this@AccountFragment.networkManager.followUser(this@AccountFragment.userInfo.userId, arrayOf(ZenvaLioContentProvider.USER_URI), null)
            }
        }

        // Any result posted under the WebViewFragment key, whatever its contents, runs
        // onLogoutConfirmed; the listener is set each time the account page is opened.
        override fun onAccountClicked() {
            this@AccountFragment.setFragmentResultListener("WebViewFragment_REQUEST_KEY") { _, _ ->
                this@AccountFragment.onLogoutConfirmed()
            }
            this@AccountFragment.navigationService.openWebView(
                "https://travelapp.example/account?no-button=1",
                R.string.account,
                isRootDestination = true,
                showTabs = true
            )
        }

        // Both accept and decline go through setFollowState, which checks connectivity first.
        override fun onAcceptFollowClicked() {
            this@AccountFragment.setFollowState(true)
        }

        override fun onProfileMenuClicked() {
            this@AccountFragment.showProfileMenu()
        }

        override fun onStatsClicked() {
            this@AccountFragment.showUserTrips()
        }

        override fun onNewTripClicked() {
            this@AccountFragment.openTripBuilder()
        }

        override fun onFollowingClicked() {
            this@AccountFragment.navigationService.openFollowing(this@AccountFragment.userInfo)
        }

        // With no trips there is nowhere to scroll to, so the click is ignored.
        override fun onShowTripsClicked() {
            if (this@AccountFragment.adapter.tripCount() == 0) {
                return
            }

            try {
                val binding = this@AccountFragment.binding
                val layoutManager = this@AccountFragment.layoutManager
                val recyclerView = binding.recyclerView
                // Position 1 is scrolled to with the toolbar's bottom as offset, so the first item
                // after the header appears just below the app bar rather than behind it.
                ViewUtils.scrollToPositionWithOffset(layoutManager, recyclerView, 1, binding.appBar.toolbar.bottom)
            } catch (exception: Exception) {
                // Any failure, for example binding not yet assigned, is reported rather than
                // crashing the click.
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }

        override fun onFirstTripClicked() {
            this@AccountFragment.openTripBuilder()
        }

        override fun onTravelbookClicked() {
            this@AccountFragment.openTravelbook()
        }

        override fun onLinkClicked(url: String) {
            this@AccountFragment.launcherService.openUrl(url)
        }

        override fun onDeclineFollowClicked() {
            this@AccountFragment.setFollowState(false)
        }

        override fun onTravelbookBannerClicked() {
            this@AccountFragment.openTravelbook()
        }

        override fun onDetailsClicked() {
            this@AccountFragment.navigationService.openUserDetails(this@AccountFragment.userInfo, true)
        }

        // Opens the web view for the user's bucket list page, built from the user id, as a root
        // destination with tabs.
        override fun onBucketListClicked() {
            this@AccountFragment.navigationService.openWebView(
                "https://travelapp.example/" + this@AccountFragment.userInfo.userId + "/bucket-list",
                R.string.bucket_list,
                true, true
            )
        }

        // openImageMenu returns at once for other users' profiles, so only owners get the image
        // options.
        override fun onUserImageClicked() {
            this@AccountFragment.openImageMenu()
        }
    }

    /**
     * Listener for the empty-profile header; its only action opens the profile editor.
     */
    private val headerListener = object : EmptyProfileViewHolder.Listener {
        override fun onEditProfileClicked() {
            this@AccountFragment.openProfileEditor()
        }
    }

    /**
     * Remembers the trip last long-pressed so the context menu handler knows which trip its action
     * applies to.
     */
    private val tripListener = object : TripViewHolder.Listener {
        // Stays set after use; each new long-press overwrites it.
        var trip : Map? = null
            private set

        override fun onTripLongClicked(trip: Map) {
            this.trip = trip
        }

        override fun onTripClicked(trip: Map) {
            this@AccountFragment.navigationService.openTrip(this@AccountFragment.userInfo, trip)
        }

        // A single traveller scrolls this profile to the top; several open a user list whose
        // callback also scrolls to the top.
        override fun onTravelersClicked(users: List<UserInfo>) {
            if (users.size == 1) {
                this@AccountFragment.scrollToTop()
            } else {
                this@AccountFragment.navigationService.openUserList(
                    users,
                    currentUserId = this@AccountFragment.userInfo.userId
                ) {
                    this@AccountFragment.scrollToTop()
                }
            }
        }
    }

    /**
     * Expands the stats or badges section through view model state; the adapter redraws from the
     * emitted State.
     */
    private val statListener = object : ProfileViewHolder.StatsListener {
        override fun onMoreStatsClicked() {
            this@AccountFragment.viewModel.setStatsExpanded(true)
        }

        override fun onMoreBadgesClicked() {
            this@AccountFragment.viewModel.setBadgesExpanded(true)
        }
    }

    /**
     * Loads the displayed user's row with trips from the content provider.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Only this fragment's own loader id is accepted.
            if (id != loaderId) {
                throw RuntimeException("Unknown Loader id.")
            }

            // The user id comes from the args put together in onViewCreated.
            val selection = "ui_user_id = '" + args?.getString("com.zenvalio.app.EXTRA_USER_ID") + "'"
            // Rows are sorted by trip sort date, newest first, so the trip grid lists recent trips
            // first.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.USER_URI,
                UserInfo.PROJECTION_WITH_TRIPS,
                selection,
                null,
                "user_maps.um_map_sort_date DESC"
            )
        }

        // Does nothing after detach or for a missing or closed cursor.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            if (this@AccountFragment.getContext() != null && data != null && !data.isClosed) {
                if (loader.id == loaderId) {
                    // Only the first row is read for the user; the same cursor also carries the
                    // trip rows.
                    if (data.getCount() > 0) {
                        data.moveToFirst()
                        viewModel.setUserLoaded(true)
                        if (this@AccountFragment.hasRefreshed) {
                            this@AccountFragment.hasRefreshed = false
                        }
                        // The first row becomes the displayed user and the toolbar title.
                        val info = UserInfo(data)
                        this@AccountFragment.viewModel.setUser(info)
                        viewModel.appBarConfigurator?.setTitle(info.userName)

                        // The cursor goes to the trips list only when the user has data and the
                        // first row has a um_id_api value; otherwise null is passed, which clears
                        // the trips.
                        this@AccountFragment.updateLists(if (!info.hasData() || data.getString(data.getColumnIndexOrThrow(
                                "um_id_api")) == null) null else data)
                    }
                    // Checks the fragment's userInfo, which the State observer updates, not the
                    // info just read; with no data and no connection the view model is put into
                    // offline mode.
                    if (!this@AccountFragment.userInfo.hasData() && (!this@AccountFragment.networkManager.isOnline())) {
                        viewModel.setOffline(true)
                    }

                    // Position 0 is the profile header, redrawn after each load.
                    this@AccountFragment.adapter.notifyItemChanged(0)
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    /**
     * Fits as many photo-sized columns as the screen width allows after padding on both sides, and
     * never fewer than one. Example: 1080 px width, 32 px padding and 200 px photos give (1080 -
     * 64) / 200 = 5.08, so 5 columns.
     */
    private fun calculateColumns(): Int {
        val resources = this.resources
        return max(
            1,
            ((resources.displayMetrics
                .widthPixels - (2 * resources
                .getDimension(R.dimen.padding_size_medium))) / resources
                .getDimension(R.dimen.photo_size)).toInt()
        )
    }

    /**
     * Without arguments the view model receives the DEFAULT_NAV_ARG marker, meaning the signed-in
     * user; with arguments it receives the parsed nav argument.
     */
    private fun navArgsParameters(): ParametersHolder =
        if (arguments == null) {
            parametersOf("DEFAULT_NAV_ARG")
        } else {
            val args: AccountFragmentArgs by navArgs()
            parametersOf(args.navArg)
        }

    /**
     * Gives "profile/self" on the owner's own profile and "profile" on anyone else's.
     */
    override fun getAnalyticsScreenID(): String =
            "profile" + if (userInfo.isAccountOwner()) {
                "/self"
            } else {
                ""
            }

    /**
     * The cast holds because the list uses a GridLayoutManager, which extends LinearLayoutManager.
     */
    override fun isScrolled(): Boolean =
        (binding.recyclerView.layoutManager as LinearLayoutManager).m2() > 0

    override fun scrollToTop() {
        binding.recyclerView.D1(0)
    }

    /**
     * Edit and share map to their actions and apply to the trip last long-pressed; if none was
     * recorded, the item is still consumed and nothing opens.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.topic_item_edit, R.id.topic_item_share -> {
                if (item.itemId == R.id.topic_item_edit) {
                    BaseFragment.Action.OPEN_EDIT_DIALOG
                } else {
                    BaseFragment.Action.OPEN_SHARE_DIALOG
                }.let {
                    tripListener.trip?.let { trip ->
                        navigationService.openTripAction(userInfo, trip, it)
                    }
                }
                true
            }
            else -> super.onContextItemSelected(item)
        }

    /**
     * Decides which user to show, then builds the list, app bar and observers. It must run before
     * onViewCreated, which reads userInfo for the loader.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View {
        // Without arguments this is the signed-in user's own profile.
        userInfo = if (arguments == null) {
            // With no current session user, the session is cleared, the back stack is popped
            // through the graph root and navigation moves to the openable list. An empty UserInfo
            // lets the rest of the setup finish without a null.
            SessionManager.getInstance().currentUser() ?: run {
                SessionManager.getInstance().clearSession()

                val navOptions = NavOptions.Builder()
                    .setPopUpTo(navigationService.navGraph().U(), true)
                    .build()
                mainActivity.setLoggingOut(true)
                navigationService.navigate(R.id.menu_item_openable_list, null, navOptions)
                UserInfo()
            }
        } else {
            // A profile opened through navigation shows the user carried in the argument.
            viewModel.navArg.user
        }

        viewModel.setUser(userInfo)

        // Converts 75 dp to pixels for the scroll listener's threshold. Example: at density 2.0
        // this gives 150 px.
        toolbarThreshold =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    75.0f,
                    resources.displayMetrics
                ).roundToInt()
        // isReady turns true only after half a second and only if the fragment is still attached,
        // so early scroll events during layout pass false to setState.
        Handler(Looper.getMainLooper())
            .postDelayed({
                if (ViewUtils.isAttached(this@AccountFragment)) {
                    this@AccountFragment.isReady = true
                }
            }, 500)

        requestObserver.register()

        // Both flags are reset so this view starts from the not-loaded state until the loader and
        // the network respond.
        viewModel.setUserLoaded(false)
        viewModel.setUserRefreshed(false)

        val binding = AccountBinding.inflate(layoutInflater, viewGroup, false)
        this.binding = binding

        // A swipe requests fresh user data with the indicator shown.
        swipeRefreshHelper = SwipeRefreshHelper(binding.swipeRefresh).apply {
            setOnRefreshListener {
                this@AccountFragment.setUserImageLoading(true)
            }
        }

        // A root destination when showing the signed-in user; it starts transparent with no title
        // until scrolling makes it opaque.
        viewModel.bindAppBar(AppBarConfigurator(mainActivity, binding.appBar.toolbar)).configure(
            openTitleState = AppBarConfigurator.TitleState.TRANSPARENT_NO_TITLE,
            title = userInfo.userName,
            isRootDestination = arguments == null,
            upButton = true
        )

        // Each emitted State replaces userInfo and is pushed to the adapter, keeping the menu,
        // requests and list in step with the view model.
        viewModel.state().observe(viewLifecycleOwner) {
            val state = it as AccountViewModel.State
            // The cast assumes state() only emits AccountViewModel.State; anything else would
            // throw here.
            userInfo = state.user

            adapter.setState(state)
        }

        // The column count must match the one given to SpacingItemDecoration below, since both
        // call calculateColumns.
        layoutManager = GridLayoutManager(requireContext(), calculateColumns())
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter.getItemViewType(position)
                // View types 0 and 2 take the span value from layoutManager's i3(); all other
                // items, the trips, take one column each.
                return if (itemViewType == 0 || itemViewType == 2) {
                    layoutManager.i3()
                } else {
                    1
                }
            }
        }

        binding.recyclerView
            .apply {
                layoutManager = this@AccountFragment.layoutManager
                // Item animations are turned off.
                itemAnimator = null
                adapter = this@AccountFragment.adapter
                j(
                    SpacingItemDecoration(
                        calculateColumns(),
                        this@AccountFragment.resources.getDimensionPixelSize(R.dimen.padding_size_medium),
                        1
                    )
                )
                n(scrollListener)
            }

        // Lets long-pressed list items open the context menu handled in onContextItemSelected.
        registerForContextMenu(binding.recyclerView)

        return binding.root
    }

    /**
     * Pairs with requestObserver.register() in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestObserver.unregister()
    }

    /**
     * Stops the indicators and clears isRequesting, so a request still pending when the fragment
     * is paused does not block a new one after resume.
     */
    override fun onPause() {
        super.onPause()
        this.swipeRefreshHelper.setRefreshing(false)

        viewModel.setFollowLoading(false)
        isRequesting = false
    }

    /**
     * Request types not handled here go to the base fragment.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, errorMessage: String) {
        // 20: user data, 72: user image upload, 180: follow request
        if (requestType == 20) {
            // The refresh ends so the user can swipe again; the no-connection message appears only
            // while the fragment is visible.
            this.isRequesting = false
            this.hasRefreshed = false
            swipeRefreshHelper.setRefreshing(false)

            if (isVisible) {
                messageDisplayer.showNoConnection()
            }
        } else if (requestType == 72) {
            viewModel.setImageUploading(false)
            messageDisplayer.showError(errorMessage)
        } else if (requestType == 180) {
            viewModel.setFollowLoading(false)
        } else {
            super.onRequestError(requestType, metaData, errorMessage)
        }
    }

    /**
     * Type 20 marks the user as refreshed, 72 ends the upload and refetches the user, 180 ends the
     * follow spinner, and 200 and 210 show the permission messages; everything else goes to the
     * base class.
     */
    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        if (requestType == 20) {
            this.isRequesting = false
            this.hasRefreshed = true
            viewModel.setUserRefreshed(true)
            swipeRefreshHelper.finishRefresh()
        } else if (requestType == 72) {
            viewModel.setImageUploading(false)
            setUserImageLoading(false)
        } else if (requestType == 180) {
            viewModel.setFollowLoading(false)
        } else if (requestType == 200) {
            this.messageDisplayer.showMessage(R.string.follow_permission_granted, -1)
        } else if (requestType == 210) {
            this.messageDisplayer.showMessage(R.string.follow_permission_requested, -1)
        } else {
            super.onRequestSuccess(requestType, metaData)
        }
    }

    /**
     * Resets the request flags, then reloads the user while the list is near the top, the device
     * is online and the last recorded request is missing or stale.
     */
    override fun onResume() {
        super.onResume()
        this.hasRefreshed = false
        this.isRequesting = false

        if (layoutManager.m2() < 2 && networkManager.isOnline()) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val key = "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + userInfo.userId
            var lastUserUpdate = preferences.getLong(key, 0)
            // A timestamp not later than session start counts as none. Example: session start
            // 1,000,000 and stored 900,000 give 0, and 0 <= 1,005,000 triggers a reload.
            lastUserUpdate =
                if (lastUserUpdate > SessionManager.getInstance().startTime()) lastUserUpdate else 0L

            // reload when the user was not requested in this session or the last request is older than five minutes
            if (lastUserUpdate <= SessionManager.getInstance().startTime() + 5000 ||
                Calendar.getInstance().timeInMillis - lastUserUpdate > 300000L) {
                // The refresh indicator appears only when the user has no data yet; a user already
                // shown reloads quietly.
                if (shouldRefreshOnResume) {
                    setUserImageLoading(!userInfo.hasData())
                } else {
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            this@AccountFragment.setUserImageLoading(!this@AccountFragment.userInfo.hasData())
                        }, 100L)
                }
            }
        }
    }

    /**
     * Keeps the list layout state in the view model so updateLists can restore it on the next
     * cursor load.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        try {
            // Throws if binding was never assigned; the exception is swallowed so state saving
            // continues.
            this.viewModel.recyclerViewState = this.binding.recyclerView.layoutManager?.onSaveInstanceState()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()

        // Tied to the view lifecycle, and removed again in onStop.
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    override fun onStop() {
        super.onStop()

        // Saves the list state each time the fragment stops.
        viewModel.listState = ListStateHelper.saveState(binding.recyclerView)

        viewModel.appBarConfigurator!!.removeMenuProvider(menuProvider)
    }

    /**
     * Starts the loader only once the view exists, passing the user id chosen in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = Bundle()
        args.putString("com.zenvalio.app.EXTRA_USER_ID", this.userInfo.userId)
        // The id handed over here must equal loaderId, otherwise onCreateLoader throws.
        LoaderManager.getInstance(this).d(loaderId, args, loaderCallbacks)
    }

    /**
     * The editor's result comes back through profileEditLauncher, which refetches the user.
     */
    private fun openProfileEditor() {
        navigationService.openEditProfile(profileEditLauncher)
    }

    /**
     * Setting toggles are sent only when online. The listener returns true when the update was
     * sent and false offline after showing the no-connection message.
     */
    private fun showProfileMenu() {
        ProfileMenuDialog.newInstance().apply {
            setUser(this@AccountFragment.userInfo)
            setOnSettingChangedListener { setting, enabled ->
                if (this@AccountFragment.networkManager.isOnline()) {
                    this@AccountFragment.networkManager.updateUserSetting(setting, enabled)
                    true
                } else {
                    this@AccountFragment.messageDisplayer.showNoConnection()
                    false
                }
            }
            setNavigationService(this@AccountFragment.navigationService)
            show(this@AccountFragment.mainActivity.supportFragmentManager, "profile_menu_dialog_fragment")
        }
    }

    /**
     * Shown on the platform fragment manager, whose getter is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun openImageMenu() {
        // Only the owner may change the profile image.
        if (!userInfo.isAccountOwner()) return

        OptionsDialog.newInstance(null, null,
            R.array.editUserOptions,
            R.array.editUserOptionsTags, 0
        ).apply {
            // Only option 0, choosing a photo, is handled; any other choice does nothing.
            setOnOptionSelectedListener { _, which ->
                if (which == 0) {
                    // API 33 and above use the photo picker and go through cropping; older
                    // versions use ACTION_PICK and upload without cropping.
                    if (Build.VERSION.SDK_INT >= 33) {
                        this@AccountFragment.pickImageLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    } else {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
                        this@AccountFragment.profileImageLauncher.launch(intent)
                    }
                }
            }
        }.show(this@AccountFragment.mainActivity.fragmentManager, "user_image_menu")
    }

    /**
     * Sends requestUser if online and no request is pending; the argument only controls whether
     * the refresh indicator shows. Offline, it shows the no-connection message and clears both the
     * flag and the indicator.
     */
    private fun setUserImageLoading(requestUserData: Boolean) {
        if (networkManager.isOnline()) {
            swipeRefreshHelper.setRefreshing(requestUserData)
            // A second call while a request is pending only changes the indicator and sends
            // nothing.
            if (!isRequesting) {
                this.isRequesting = true

                networkManager.requestUser(this.userInfo)
            }
        } else {
            messageDisplayer.showNoConnection()
            isRequesting = false
            swipeRefreshHelper.setRefreshing(false)
        }
    }

    /**
     * Hands the trips cursor, or null when there are no trips, to the adapter, then restores the
     * saved scroll state.
     */
    private fun updateLists(data: Cursor?) {
        adapter.setTripsCursor(ViewUtils.wrapCursor(data))

        // The saved state is applied once and then dropped, so later cursor loads do not jump back
        // to the old position.
        viewModel.recyclerViewState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
            viewModel.recyclerViewState = null
        }
    }

    /**
     * Copies the picked image into a JPEG temp file of at most 640 by 640 at quality 75, keeps its
     * EXIF data, and uploads that file. Each failure point has its own fallback.
     */
    @Suppress("DEPRECATION")
    private fun updateUserImage(contentUri: Uri) {
        // The upload flag is cleared by the request 72 callbacks, or here when writing the JPEG
        // fails.
        viewModel.setImageUploading(true)

        // The temp file lives in the app cache and is marked for deletion on exit.
        val file =
                try {
                    File.createTempFile("userImage", ".jpg", requireContext().cacheDir)
                        .apply {
                            deleteOnExit()
                        }
                } catch (e: IOException) {
                    // Without a temp file the original content URI is uploaded unscaled.
                    networkManager.uploadUserImage(contentUri.toString())
                    return
                }

        // EXIF is read from the original before scaling, since the recompressed bitmap does not
        // carry it; any failure leaves it null and skips the copy.
        val exif =
                try {
                    requireContext().contentResolver.openInputStream(contentUri)?.use { ExifInterface(it) }
                } catch (e: Exception) {
                    null
                }

        try {
            // The full bitmap is decoded synchronously from the content resolver and then handed
            // to Glide at high priority, sized to 640 by 640.
            Glide.with(this).asBitmap()
                    .load(MediaStore.Images.Media.getBitmap(requireContext().contentResolver, contentUri))
                    .l0(true)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.b)
                    .override(640, 640)
                    .c()
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // A recycled bitmap cannot be compressed, so nothing is uploaded.
                            if (resource.isRecycled) {
                                return
                            }

                            // The file is overwritten, not appended to, and the stream is closed
                            // by use.
                            try {
                                BufferedOutputStream(FileOutputStream(file, false)).use {
                                    resource.compress(Bitmap.CompressFormat.JPEG, 75, it)
                                }
                            } catch (exception: IOException) {
                                // A failed write ends the upload state and shows an IO error, and
                                // nothing is uploaded.
                                viewModel.setImageUploading(false)
                                this@AccountFragment.messageDisplayer.showMessage(R.string.io_error, -1)
                                return
                            }

                            // keep the original orientation and metadata on the scaled copy
                            try {
                                // A failed EXIF copy still uploads the image, just without the
                                // metadata.
                                exif?.let { AssetJsonReader.copyExifAttributes(it, ExifInterface(file)) }
                            } catch (exception: IOException) {
                            }

                            try {
                                // Uploads the scaled temp file path; a FileNotFoundException stops
                                // here quietly.
                                this@AccountFragment.networkManager.uploadUserImage(file.toString())
                            } catch (exception: FileNotFoundException) {
                                return
                            }
                        }
                    })
        } catch (e: IOException) {
            // If decoding the original fails, its content URI is uploaded unscaled.
            networkManager.uploadUserImage(contentUri.toString())
        }
    }

    /**
     * Trips, countries and stats clicks all open the same trips screen.
     */
    private fun showUserTrips() {
        navigationService.openUserTrips(userInfo)
    }

    /**
     * Opens the travelbook web page as a root destination.
     */
    private fun openTravelbook() {
        navigationService.openWebView("https://travelapp.example/travelbook", isRootDestination = true)
    }

    /**
     * The builder's result is handled by newTripLauncher, which opens the created trip.
     */
    private fun openTripBuilder() {
        Intent(requireContext(), NewEditTripActivity::class.java).apply {
            newTripLauncher.launch(this)
        }
    }

    /**
     * Accepts or declines a pending follow request for the displayed user; offline, it only shows
     * the no-connection message.
     */
    private fun setFollowState(follow: Boolean) {
        if (networkManager.isOnline()) {
            if (follow) {
                networkManager.acceptFollowRequest(userInfo.userId)
            } else {
                networkManager.declineFollowRequest(userInfo.userId)
            }

            // Set after either call is sent.
            viewModel.setFollowRequestLoading(true)
        } else {
            messageDisplayer.showNoConnection()
        }
    }

    /**
     * Runs when the account web view posts a result: it resets this user's last-request record and
     * fetches the user again without the refresh indicator.
     */
    private fun onLogoutConfirmed() {
        // With no user id there is no record to reset and no request is made.
        if (userInfo.userId != null) {
            val context = requireContext()
            val settings = SharedPrefsHelper(context)

            settings.resetLastUserRequest(userInfo.userId)
            setUserImageLoading(false)
        }
    }
}
