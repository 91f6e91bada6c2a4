package app.navigation

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import app.account.map.TripCardActions
import app.comments.CommentsFragmentArgs
import app.data.repository.DatabaseManager
import app.following.FollowingFragmentArgs
import app.followers.FollowersFragmentArgs
import app.dialog.UserPickerSheet
import app.editroute.EditRouteArgs
import app.footprint.model2.FootprintCoordinateModel
import app.footprint.FootprintAdvancedSettingsNav
import app.footprint5.NewEditFootprintSpec
import app.liststate.NavArgsViewModel
import app.manuallocation.ManualLocationNavArgsFactory
import app.map2.TripMapSharedViewModel
import app.map2.TripNavArgs
import app.maps.model.PlaceModel
import app.menu.MenuSharedStore
import app.calendarscreen.TripCalendarFragmentArgs
import app.places.PlacesMapSharedData
import app.places.PlacesMapSharedDataStore
import app.pribedor.PribeDorArgs
import app.prisalia.PrisaLiaStore
import app.settings.SettingsDestination
import app.sharevideo.ShareVideoViewModelFactory
import app.signup.SignUpFragmentArgs
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import app.tour.TourSharedStore
import app.trip.edit.NewEditTripSharedViewModel
import app.trip.share.TripShareDialogFragment
import app.trip2.NewEditTripSharedArgsFactory
import args.ArgsViewModel
import args.DirectChatFragmentArgs
import args.FootprintDetailsOfflineArgs
import args.MapGestures
import args.ScopeArgs
import attachmentpreview.AttachmentPreviewSharedArgs
import attachmentpreview.AttachmentPreviewViewModelFactory
import com.mapbox.maps.CameraState
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.account.AccountNavArgs
import com.zenvalio.features.comments.CommentsArgsFactory
import com.zenvalio.features.directChat.DirectDataSharedViewModel
import com.zenvalio.features.footprintDetails.FootprintDetailsSharedArgsFactory
import com.zenvalio.features.goPremium.GoPremiumActivity
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsFactory
import com.zenvalio.features.searchProfile.SearchProfileFactory
import com.zenvalio.features.singleFootprint.SingleFootprintSharedViewModel
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.features.trip.TripViewModelFactory
import com.zenvalio.features.webView.WebViewFragmentArgs
import com.zenvalio.features.webView.WebViewLauncher
import com.zenvalio.ui.MainActivity
import di.attachmentPreviewScope
import di.commentsScope
import di.directChatScope
import di.editLocationScope
import di.editRouteScope
import di.footprintAdvancedSettingsScope
import di.footprintDetailsScope
import di.imageGalleryScope
import di.manualLocationScope
import di.menuScope
import di.newEditFootprintScope
import di.newEditTripScope
import di.newTripCategoriesScope
import di.newTripFellowTravelersScope
import di.newTripSuccessAltScope
import di.newTripSuccessScope
import di.findOnMapScope
import di.newTripTrackerScope
import di.searchProfileScope
import di.shareVideoScope
import di.singleFootprintScope
import di.trackerScope
import di.tourScope
import di.tripScope
import editlocation.EditLocationNavArgs
import editor.NewEditFootprintFragmentArgs
import fellowtravelers.FellowTravelersStore
import footprint.navigation.FootprintNavigator
import footprint.navigation.NewEditFootprintNavigator
import tripphotos.TripPhotosFragmentArgs
import menu.MenuFragmentArgs
import navargs.ActivityModel
import navargs.ArgsHolder
import navargs.EditRouteFragmentArgs
import navargs.FootprintAdvancedSettingsFragmentArgs
import navargs.ManualLocationArgs
import navargs.NewEditTripFragmentArgs
import navargs.NewEditTripNavArgs
import navargs.SingleFootprintFragmentArgs
import navargs.SuccessArgsHolder
import navargs.TrackerFragmentArgs
import navigation.Destination
import navigation.FindOnMapFragmentArgs
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import routes.TripEditorRoute
import search.PlacesSearchScreen
import share.ShareTripScreen
import share.preview.ShareArgs
import share.preview.ShareVideoPreviewFactory
import share.preview.ShareVideoPreviewInitialArgs
import trip.TripScreen
import tracker.TrackerViewModelFactory
import tour.TourFragmentArgs
import tripsettings.TripSettingsScreen
import unnamed.NewTripCategoriesViewModelFactory
import unnamed.NewTripSuccessViewModelFactory
import kotlin.reflect.KClass

/**
 * Moves a screen to the others. Every call goes through the NavController of
 * `R.id.nav_host_fragment`: a screen's arguments are put into the shared-args store under a fresh
 * id (a Koin scope per screen, see `di/AppModules.kt`) and only that id travels in the bundle, and
 * the [ResultListener]s handed in are registered for the fragment results the opened screen sets.
 */
class MainNavigator(val fragment: Fragment) {

    private val navController: NavController
        get() = fragment.requireActivity().findNavController(R.id.nav_host_fragment)

    private val mainActivity: MainActivity?
        get() = fragment.activity as? MainActivity

    private val currentUser: UserInfo?
        get() = DatabaseManager.getInstance().currentUser

    // ---------------------------------------------------------------------------------------------
    // Start, sign-up and the main tabs
    // ---------------------------------------------------------------------------------------------

    /** Leaves the welcome screen for the main tabs; the welcome screen stays at the bottom. */
    fun navigateToMain() {
        open(R.id.tab_places_map, options = popUpTo(R.id.fragment_anonymous, false))
    }

    /** The welcome screen's next button: the sign-up chooser. */
    fun navigateToStart() {
        open(R.id.signUpChooser)
    }

    /** The welcome screen's skip button: the login form. */
    fun navigateToSkip() {
        open(R.id.login)
    }

    /** After a login: the main tabs, with the logged-out screens removed. */
    fun navigateHome() {
        navigateToMain()
    }

    /** After a sign-up: the main tabs, with the logged-out screens removed. */
    fun openHome() {
        navigateToMain()
    }

    /** After a login: the main tabs with the feed tab selected. */
    fun openFeedTab() {
        navigateToMain()
        mainActivity?.selectSecondTab()
    }

    fun openFeed() {
        mainActivity?.selectSecondTab()
    }

    /** The explore tab, back at its root. */
    fun openTripsHome() {
        mainActivity?.navigateToRootTab(false)
        navController.popBackStack(R.id.community, false)
    }

    /** Searching trips and people. */
    fun openDiscover() {
        open(R.id.search, options = NavOptions.Builder().setLaunchSingleTop(true).build())
    }

    fun openSignUp(args: SignUpFragmentArgs) {
        open(R.id.signUp, args.toBundle())
    }

    /** After a sign-up: the product tour over the tabs, for [user]; its end returns to the tabs. */
    fun openTour(user: UserInfo) {
        val id = share(TourSharedStore.TourSharedArgs(user), tourScope, TourSharedStore::class)
        open(R.id.tour, TourFragmentArgs(id).toBundle())
    }

    /** The first-use intro of a user without a trip; its button leads to the trip editor. */
    fun openNoTripsIntro() {
        open(R.id.fragment_stats)
    }

    /** The tour screen's end. */
    fun finish() {
        navController.popBackStack()
    }

    /** The new-footprint tab item: opens the footprint editor for a new footprint. */
    fun returnToRoot() {
        val activity = mainActivity ?: return
        navigateWithHandler(NewEditFootprintNavigator(activity))
    }

    /** The intro's action: the screen the intro leads to. */
    fun navigateNext() {
        navigateWithOptions { it }
    }

    /**
     * The intro's action with [options] applied: the footprint intro leads to the footprint
     * editor, the no-trips intro to the new-trip editor.
     */
    fun navigateWithOptions(
        showFooterContent: Boolean = false,
        options: (NavOptions.Builder) -> NavOptions.Builder,
    ) {
        val builder = options(NavOptions.Builder())
        when (navController.currentDestination?.id) {
            R.id.footprintIntro -> {
                val activity = mainActivity ?: return
                val data = NewEditFootprintNavigator(activity, noAnimation = true).navigationData() ?: return
                val id = share(data.args, newEditFootprintScope, NewEditFootprintSpec::class)
                builder.setPopUpTo(R.id.footprintIntro, true)
                val args = NewEditFootprintFragmentArgs(id).toBundle()
                args.putBoolean("showFooterContent", showFooterContent)
                open(R.id.newEditFootprint, args, builder.build(), data.fragmentListeners)
            }
            else -> {
                val id = share(NewEditTripSharedViewModel.NewEditTripSharedArgs(), newEditTripScope, NewEditTripSharedViewModel::class)
                open(R.id.newEditTrip, NewEditTripFragmentArgs(id).toBundle(), builder.build())
            }
        }
    }

    /** True when [destinationId] is on the back stack, so it can be popped to. */
    fun canNavigateTo(destinationId: Int): Boolean =
        try {
            navController.getBackStackEntry(destinationId)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    // ---------------------------------------------------------------------------------------------
    // Back
    // ---------------------------------------------------------------------------------------------

    fun popBackStack(): Boolean = navController.popBackStack()

    fun navigateBack() {
        navController.popBackStack()
    }

    fun goBack() {
        navController.popBackStack()
    }

    fun close() {
        navController.popBackStack()
    }

    fun navigateUp(): Boolean = navController.navigateUp()

    /** Closes a chooser screen; the screen below reloads from the result it set. */
    fun refresh() {
        navController.popBackStack()
    }

    /** Closes the opened dialog, or the screen when it is not a dialog. */
    fun dismiss() {
        val dialog = fragment as? DialogFragment
        if (dialog != null) dialog.dismiss() else navController.popBackStack()
    }

    /** Forgets the screens the tabs kept from before they were left. */
    fun clearHistory() {
        for (tab in TABS) navController.clearBackStack(tab)
    }

    /** Registers [listener] for the result a screen opened later sets under its key. */
    fun addResultListener(listener: ResultListener) {
        listen(listOf(listener))
    }

    // ---------------------------------------------------------------------------------------------
    // Trips
    // ---------------------------------------------------------------------------------------------

    fun openTripMain(user: UserInfo?, trip: Map) {
        navigateToTrip(user, trip, null)
    }

    /** The trip screen with [navOptions] applied. */
    fun openTripMain(user: UserInfo?, trip: Map, navOptions: (NavOptions.Builder) -> NavOptions.Builder) {
        val id = share(TripViewModelFactory.TripSharedArgs(trip, user), tripScope, TripViewModelFactory::class)
        open(R.id.trip, ActivityModel(id).toBundle(), navOptions(NavOptions.Builder()).build())
    }

    /** The page of the people travelling to a place: [entityId] is its address, [trip] its title. */
    fun openTrip(entityId: String?, trip: String, fromSmartList: Boolean = false) {
        val url = entityId ?: return
        openWebUrl(url, trip, false, false, false, false)
    }

    fun openTripById(userId: String?, tripId: String, tripName: String?) {
        val trip = Map().apply {
            id = tripId
            name = tripName
        }
        val user = userId?.let { UserInfo().apply { id = it } }
        navigateToTrip(user, trip, null)
    }

    fun openTripSummary(user: UserInfo?, trip: Map) {
        navigateToTrip(user, trip, null)
    }

    /**
     * The trip screen; [pendingAction] opens its share or edit dialog, or with POP_ENTIRE_STACK
     * removes the trip editor and the new-trip steps below it.
     */
    fun navigateToTrip(user: UserInfo?, trip: Map, pendingAction: TripFragment.PendingAction?) {
        val args = TripViewModelFactory.TripSharedArgs(
            trip,
            user,
            openShareDialog = pendingAction == TripFragment.PendingAction.OPEN_SHARE_DIALOG,
            openEditTripDialog = pendingAction == TripFragment.PendingAction.OPEN_EDIT_DIALOG,
        )
        val id = share(args, tripScope, TripViewModelFactory::class)
        val options =
            if (pendingAction == TripFragment.PendingAction.POP_ENTIRE_STACK) popUpTo(R.id.newEditTrip, true) else null
        open(R.id.trip, ActivityModel(id).toBundle(), options)
    }

    fun popToTripScreen(user: UserInfo?, trip: Map, pendingAction: TripFragment.PendingAction?) {
        navigateToTrip(user, trip, pendingAction)
    }

    /** Replaces the current screen with the trip screen. */
    fun replace(target: TripScreen.TripTarget) {
        val args = TripViewModelFactory.TripSharedArgs(target.trip, currentUser)
        val id = share(args, tripScope, TripViewModelFactory::class)
        val current = navController.currentDestination?.id
        open(R.id.trip, ActivityModel(id).toBundle(), current?.let { popUpTo(it, true) })
    }

    /** The trip map of [trip] with all footprints. */
    fun openMapView(
        user: UserInfo?,
        map: Map?,
        positionState: CameraState?,
        focusedFootprint: Footprint?,
        allCoordinates: List<FootprintCoordinateModel>?,
    ) {
        val args = TripMapSharedViewModel.TripMapSharedArgs(user, map, positionState, focusedFootprint, allCoordinates)
        val id = share(args, di.accountMapScope, TripMapSharedViewModel::class)
        open(R.id.tripMap, TripNavArgs(id).toBundle())
    }

    /** The trip map, opened at [dayFootprint]. */
    fun openMap(userInfo: UserInfo?, trip: Map?, dayFootprint: Footprint?) {
        openMapView(userInfo, trip, null, dayFootprint, null)
    }

    fun openTripWithFootprint(
        user: UserInfo?,
        places: Map?,
        curFootprint: Footprint?,
        coordinates: List<FootprintCoordinateModel>?,
    ) {
        openMapView(user, places, null, curFootprint, coordinates)
    }

    /** The trip calendar. */
    fun openTripMenu(tripMap: Map) {
        openTripInfo(tripMap, null)
    }

    /** The trip calendar, scrolled to [footprintId]. */
    fun openTripInfo(trip: Map, footprintId: String?) {
        open(R.id.tripCalendar, TripCalendarFragmentArgs(trip, footprintId).toBundle())
    }

    /** The photo grid of a trip. */
    fun openTripNaming(theUserId: String?, mapId: String, mapName: String) {
        open(R.id.tripPhotos, TripPhotosFragmentArgs(mapId, mapName, theUserId).toBundle())
    }

    /** The people of a trip; picking one opens the profile. */
    fun openTripSheet(trip: List<UserInfo>, showFollowers: Boolean = false, allowRemovePeople: Boolean = false) {
        showUsers(trip, showFollowers)
    }

    fun openTripGallery(users: List<UserInfo>) {
        showUsers(users, false)
    }

    fun showUserList(users: List<UserInfo>) {
        showUsers(users, false)
    }

    fun openUserList(users: List<UserInfo>, userId: String?, onDismiss: () -> Unit) {
        showUsers(users, false)
        onDismiss()
    }

    /** The trip list of the current user, on the profile tab. */
    fun openTripList() {
        mainActivity?.selectFirstTab()
    }

    fun openCreateTrip() {
        openNewEditTrip(NewEditTripSharedViewModel.NewEditTripSharedArgs(), emptyList())
    }

    fun openNewTrip() {
        openCreateTrip()
    }

    /** The trip editor; [listeners] get the trip back (result "110"). */
    fun openNewEditTrip(args: NewEditTripSharedViewModel.NewEditTripSharedArgs, listeners: List<ResultListener>) {
        val id = share(args, newEditTripScope, NewEditTripSharedViewModel::class)
        open(R.id.newEditTrip, NewEditTripFragmentArgs(id).toBundle(), listeners = forwardFrom(EDIT_TRIP_RESULT, listeners))
    }

    /** The trip editor picked from the tracker. */
    fun navigate(args: NewEditTripSharedViewModel.NewEditTripSharedArgs, listeners: List<ResultListener>) {
        openNewEditTrip(args, listeners)
    }

    /** The next step of the new-trip steps: fellow travelers. */
    fun navigateForResult(route: TripEditorRoute.Edit, listener: ResultListener) {
        val id = share(FellowTravelersStore.FellowTravelersSharedArgs(route.trip), newTripFellowTravelersScope, FellowTravelersStore::class)
        open(R.id.newTripFellowTravelers, ScopeArgs(id).toBundle(), listeners = listOf(listener))
    }

    /** The trip's advanced settings; the result comes back under "1124". */
    fun navigateForResult(target: TripSettingsScreen.SettingsTarget, listener: ResultListener) {
        val args = NewEditTripSharedArgsFactory.NewEditTripSharedArgs(
            target.trip,
            target.isRoute,
            target.isCountDaysEnabled,
            target.areCommentsDisabled,
            target.tripId,
            target.tripPrivacy,
        )
        val id = share(args, newTripSuccessAltScope, NewEditTripSharedArgsFactory::class)
        open(R.id.newEditTripAdvanced, NewEditTripNavArgs(id).toBundle(), listeners = listOf(listener))
    }

    fun navigateToCategories(args: NewTripCategoriesViewModelFactory.NewTripCategoriesSharedArgs, listener: ResultListener) {
        val id = share(args, newTripCategoriesScope, NewTripCategoriesViewModelFactory::class)
        open(R.id.newTripCategories, MapGestures(id).toBundle(), listeners = listOf(listener))
    }

    /** The last step of the new-trip steps. */
    fun openCategoryPicker(args: NewTripSuccessViewModelFactory.NewTripSuccessSharedArgs, listener: ResultListener) {
        val id = share(args, newTripSuccessScope, NewTripSuccessViewModelFactory::class)
        open(R.id.newTripSuccess, SuccessArgsHolder(id).toBundle(), listeners = listOf(listener))
    }

    /** The tracker step of a new trip. */
    fun openCreatedTrip(trip: Map) {
        val id = share(PrisaLiaStore.NewTripTrackerSharedArgs(trip), newTripTrackerScope, PrisaLiaStore::class)
        open(R.id.newTripTracker, ArgsViewModel(id).toBundle())
    }

    /** The travel tracker with [args]' trip preselected; [onResult] runs when it is closed. */
    fun deleteTripWithCallback(args: TrackerViewModelFactory.SharedArgs, onResult: () -> Unit) {
        val id = share(args, trackerScope, TrackerViewModelFactory::class)
        val listener = ResultListener(TRACKER_RESULT) { _, _ -> onResult() }
        open(R.id.tracker, TrackerFragmentArgs(id).toBundle(), listeners = listOf(listener))
    }

    /** The share sheet of a trip. */
    fun navigate(route: ShareTripScreen.TripCardActions) {
        val trip = DatabaseManager.getInstance().getMap(route.tripId) ?: return
        TripShareDialogFragment.newInstance(trip).show(fragment.childFragmentManager, "share_trip_dialog_fragment")
    }

    // ---------------------------------------------------------------------------------------------
    // Route editing
    // ---------------------------------------------------------------------------------------------

    /** Route editing of the trip in [sessionKey]. */
    fun openProfileFlow(sessionKey: EditRouteArgs.EditRouteSharedArgs, resultListener: ResultListener) {
        val id = share(sessionKey, editRouteScope, EditRouteArgs::class)
        open(R.id.editRoute, EditRouteFragmentArgs(id).toBundle(), listeners = listOf(resultListener))
    }

    /** Route editing, with the camera where the trip map was. */
    fun navigateTo(args: Destination.EditRouteArgs, resultListener: ResultListener) {
        openProfileFlow(
            EditRouteArgs.EditRouteSharedArgs(
                trip = args.editMap,
                cameraCoordinateLat = args.latitude,
                cameraCoordinateLng = args.longitude,
                cameraZoom = args.zoom,
            ),
            resultListener,
        )
    }

    // ---------------------------------------------------------------------------------------------
    // Footprints
    // ---------------------------------------------------------------------------------------------

    fun openFootprint(footprint: Footprint, user: UserInfo? = null, attachmentIdToOpen: String? = null) {
        val args = SingleFootprintSharedViewModel.SingleFootprintSharedArgs(footprint, user, attachmentIdToOpen)
        val id = share(args, singleFootprintScope, SingleFootprintSharedViewModel::class)
        open(R.id.singleFootprint, SingleFootprintFragmentArgs(id).toBundle())
    }

    /** A footprint opened from a photo grid or gallery, at the attachment [attachmentIdToOpen]. */
    fun openFootprint(footprint: Footprint, fromTrip: Boolean, attachmentIdToOpen: String?, startItemParent: Int) {
        openFootprint(footprint, null, attachmentIdToOpen)
    }

    fun showFootprint(footprint: Footprint, user: UserInfo? = null, attachmentIdToOpen: String? = null) {
        openFootprint(footprint, user, attachmentIdToOpen)
    }

    /** The details of a footprint: the offline screen for one not yet uploaded, else the online one. */
    fun showFootprintDetail(footprint: Footprint, ignoreCursorResult: Boolean = false) {
        val args = FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs(footprint, ignoreCursorResult)
        val id = share(args, footprintDetailsScope, FootprintDetailsSharedArgsFactory::class)
        val destination = if (footprint.offline == true) R.id.footprintDetails else R.id.footprintDetailsOnline
        open(destination, FootprintDetailsOfflineArgs(id).toBundle())
    }

    /** A footprint opened from the calendar: its details when offline, else the footprint. */
    fun navigateToFootprint(footprint: Footprint) {
        if (footprint.offline == true) showFootprintDetail(footprint) else openFootprint(footprint)
    }

    /** The footprint editor with what [handler] gives, or the intro when it is due first. */
    fun navigateWithHandler(handler: FootprintNavigator) {
        // Asked once: a positive answer counts as the intro shown today, so asking again says no.
        if (handler.isSkipped) {
            open(R.id.footprintIntro)
            return
        }
        val data = handler.navigationData() ?: return
        val id = share(data.args, newEditFootprintScope, NewEditFootprintSpec::class)
        val options = if (data.hasTransitionAnimation) {
            NavOptions.Builder()
                .setEnterAnim(android.R.anim.fade_in)
                .setExitAnim(android.R.anim.fade_out)
                .setPopEnterAnim(android.R.anim.fade_in)
                .setPopExitAnim(android.R.anim.fade_out)
                .build()
        } else {
            null
        }
        open(R.id.newEditFootprint, NewEditFootprintFragmentArgs(id).toBundle(), options, data.fragmentListeners)
    }

    fun openCreateSheet(isCreatePage: Boolean = true) {
        returnToRoot()
    }

    /** The attachment preview of the footprint being edited. */
    fun navigateTo(args: AttachmentPreviewSharedArgs, activityResults: List<ResultListener>) {
        val id = share(args, attachmentPreviewScope, AttachmentPreviewViewModelFactory::class)
        open(R.id.attachmentPreview, bundleOf(NAV_ARGS_ID to id), listeners = activityResults)
    }

    /** The attachment preview of the attachments picked in [options]. */
    fun openOptions(options: AttachmentPreviewSharedArgs, media: List<ResultListener>) {
        navigateTo(options, media)
    }

    /** Choosing where the footprint was made. */
    fun navigateToEditLocation(location: EditLocationNavArgs.EditLocationSharedArgs, launcher: List<ResultListener>) {
        val id = share(location, editLocationScope, EditLocationNavArgs::class)
        open(R.id.editLocation, bundleOf("locationData" to id), listeners = launcher)
    }

    /** Picking a place on the map; the result comes back under "101". */
    fun navigateToFindOnMap(argsData: PribeDorArgs.FindOnMapSharedArgs, onResult: ResultListener) {
        val id = share(argsData, findOnMapScope, PribeDorArgs::class)
        open(R.id.findOnMap, FindOnMapFragmentArgs(id).toBundle(), listeners = listOf(onResult))
    }

    /** The footprint's advanced settings; the result comes back under "1123". */
    fun openFootprintAdvancedSettings(args: FootprintAdvancedSettingsNav.FootprintAdvancedSettingsSharedArgs, listeners: List<ResultListener>) {
        val id = share(args, footprintAdvancedSettingsScope, FootprintAdvancedSettingsNav::class)
        open(R.id.footprintAdvanced, FootprintAdvancedSettingsFragmentArgs(id).toBundle(), listeners = listeners)
    }

    /** Typing coordinates; the result comes back under "101". */
    fun navigateToManualLocation(argsData: ManualLocationNavArgsFactory.ManualLocationSharedArgs, onResult: ResultListener) {
        val id = share(argsData, manualLocationScope, ManualLocationNavArgsFactory::class)
        open(R.id.manualLocation, ManualLocationArgs(id).toBundle(), listeners = listOf(onResult))
    }

    /** The system's location settings. */
    fun navigateToLocationSettings() {
        fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /** The feed's first app-bar item (badge: unread chats): the direct-message inbox. */
    fun openDrafts() {
        open(R.id.directInbox)
    }

    /** The feed's second app-bar item (badge: unread news): the news list. */
    fun openSyncQueue() {
        open(R.id.notifications)
    }

    fun openComments(footprint: Footprint, openKeyboard: Boolean, imageFilename: String?, imageIndex: Int) {
        val args = CommentsArgsFactory.CommentsSharedArgs(openKeyboard, imageIndex, footprint, imageFilename)
        val id = share(args, commentsScope, CommentsArgsFactory::class)
        open(R.id.comments, CommentsFragmentArgs(id).toBundle())
    }

    // ---------------------------------------------------------------------------------------------
    // Gallery
    // ---------------------------------------------------------------------------------------------

    /** The images of [footprint], starting at [position]. */
    @Suppress("UNCHECKED_CAST")
    fun openFootprintGallery(position: Int, footprint: Footprint, user: UserInfo?) {
        val args = ImageGallerySharedArgsFactory.ImageGallerySharedArgs(
            user = user ?: UserInfo(),
            attachmentId = footprint.localId ?: "",
            attachmentName = footprint.name ?: "",
            attachmentTitle = footprint.name ?: "",
            attachments = footprint.images,
            imageIndex = position,
            singleFootprint = true,
        )
        openGallery(args)
    }

    /** The photos of a trip, held in the list cache, starting at [position]. */
    fun openPhotoViewer(trip: Map, user: UserInfo, position: Int, imagesFromHolder: Boolean) {
        val args = ImageGallerySharedArgsFactory.ImageGallerySharedArgs(
            user = user,
            attachmentId = trip.id ?: "",
            attachmentName = trip.name ?: "",
            attachmentTitle = trip.name ?: "",
            imagesFromHolder = imagesFromHolder,
            imageIndex = position,
        )
        openGallery(args)
    }

    private fun openGallery(args: ImageGallerySharedArgsFactory.ImageGallerySharedArgs) {
        val id = share(args, imageGalleryScope, ImageGallerySharedArgsFactory::class)
        open(R.id.imageGallery, bundleOf("id" to id))
    }

    /** The video made for sharing. */
    fun openFollow(args: ShareVideoPreviewInitialArgs) {
        val id = share(args, shareVideoScope, ShareVideoPreviewFactory::class)
        open(R.id.shareVideoPreview, ShareArgs(id).toBundle())
    }

    // ---------------------------------------------------------------------------------------------
    // People
    // ---------------------------------------------------------------------------------------------

    /** The profile of [user]; [onClosed] runs when the profile is closed. */
    fun openAccount(user: UserInfo, onClosed: (() -> Unit)? = null) {
        val args = TripCardActions.AccountArgs(user)
        val id = share(args, di.accountScope, TripCardActions::class)
        val listeners = onClosed?.let { listOf(ResultListener(ACCOUNT_CLOSED) { _, _ -> it() }) } ?: emptyList()
        open(R.id.account, AccountNavArgs(id).toBundle(), listeners = listeners)
    }

    fun openProfile(user: UserInfo) {
        openAccount(user)
    }

    fun openUser(user: UserInfo, onClosed: (() -> Unit)?) {
        openAccount(user, onClosed)
    }

    fun openUserProfile(user: UserInfo) {
        openAccount(user)
    }

    fun showUserProfile(user: UserInfo) {
        openAccount(user)
    }

    fun showUserInfo(user: UserInfo) {
        openAccount(user)
    }

    /** Searching the footprints and trips of [profileUser], or of the current user. */
    fun openFilteredList(profileUser: UserInfo? = null) {
        val user = profileUser ?: currentUser ?: return
        val id = share(SearchProfileFactory.SearchProfileSharedArgs(user), searchProfileScope, SearchProfileFactory::class)
        open(R.id.searchProfile, ArgsHolder(id).toBundle())
    }

    /** The chat with [user]; [openKeyboard] focuses the message field. */
    fun openDirectChat(user: UserInfo, openKeyboard: Boolean = false) {
        val args = DirectDataSharedViewModel.DirectDataSharedArgs(user, openKeyboard)
        val id = share(args, directChatScope, DirectDataSharedViewModel::class)
        open(R.id.directChat, DirectChatFragmentArgs(id).toBundle())
    }

    /** The travellers who follow [user] (the profile's followers count). */
    fun openFollowers(user: UserInfo) {
        open(R.id.followers, FollowersFragmentArgs(user.id).toBundle())
    }

    /** The travellers [user] follows (the profile's following count). */
    fun openUserSettings(user: UserInfo) {
        open(R.id.following, FollowingFragmentArgs(user.id).toBundle())
    }

    /** Editing the profile; [onDone] runs when the page is closed. */
    fun openUserSettings(destination: SettingsDestination.EditProfile, onDone: () -> Unit) {
        val data = WebViewLauncher.AdditionalWebViewData.create(
            title = fragment.getString(R.string.toolbar_settings),
            backNavigationKey = ResultListener(ACCOUNT_SETTINGS_RESULT) { _, _ -> onDone() },
        )
        val activity = mainActivity ?: return
        WebViewLauncher(activity, ACCOUNT_SETTINGS_URL).openInWebView(data)
    }

    // ---------------------------------------------------------------------------------------------
    // Places and maps
    // ---------------------------------------------------------------------------------------------

    /** The places map tab, around the current location when [zoomToCurrentLocation]. */
    fun openPlaces(isFollowing: Boolean, zoomToCurrentLocation: Boolean) {
        showPlacesMap(PlacesMapSharedData(aroundMe = zoomToCurrentLocation))
    }

    /** The places map tab, showing [place]. */
    fun openPlace(place: PlaceModel) {
        showPlacesMap(PlacesMapSharedData(place = place, showBackButton = true))
    }

    private fun showPlacesMap(data: PlacesMapSharedData) {
        val activity = mainActivity ?: return
        androidx.lifecycle.ViewModelProvider(activity)[PlacesMapSharedDataStore::class.java].setArgs(data)
        activity.selectThirdTab()
    }

    /** The places tool page; [onBack] runs when it is left, through its app bar or the phone's Back. */
    fun openPlacesTool(onBack: () -> Unit) {
        val args = WebViewFragmentArgs(
            PLACES_TOOL_URL,
            fragment.getString(R.string.more_places_title),
            withCheckmark = false,
            withBackReload = true,
            javascriptBackButton = false,
            backNavigationKey = PLACES_TOOL_BACK,
        )
        val listener = ResultListener(PLACES_TOOL_BACK) { _, _ -> onBack() }
        open(R.id.placesTool, args.toBundle(), listeners = listOf(listener))
    }

    /** The places tool opened from the menu; [onBack] runs when it is left. */
    fun afterLoad(onBack: () -> Unit) {
        openPlacesTool(onBack)
    }

    fun openPlacesToolMap() {
        open(R.id.placesToolMap)
    }

    /** Searching a place; [listener] gets it back. */
    fun openPlacesSearch(listener: ResultListener) {
        open(R.id.placeSearch, listeners = listOf(listener))
    }

    fun navigate(screen: PlacesSearchScreen) {
        openPlacesSearch(ResultListener(screen.requestKey, screen.onResult))
    }

    /** The map style settings. */
    fun openDrawer() {
        open(R.id.settingsMapStyle)
    }

    // ---------------------------------------------------------------------------------------------
    // Menu, settings, web pages, premium
    // ---------------------------------------------------------------------------------------------

    fun openMainMenu() {
        val user = currentUser ?: return
        val id = share(MenuSharedStore.MenuSharedArgs(user), menuScope, MenuSharedStore::class)
        // Opened from the tracker, the menu takes its place, so the menu's Back returns to the tab
        // the tracker was opened from instead of to the tracker, whose Back opens the menu again.
        val fromTracker = navController.currentDestination?.id == R.id.tracker
        open(R.id.menu, MenuFragmentArgs(id).toBundle(), if (fromTracker) popUpTo(R.id.tracker, true) else null)
    }

    fun openSettings() {
        open(R.id.settings)
    }

    /** The premium screen reads the signed-in user from its extras. */
    fun openPremiumActivity() {
        open(R.id.goPremium, bundleOf("com.zenvalio.app.EXTRA_USER_INFO" to currentUser))
    }

    /** A page inside the app; [titleRes] 0 leaves the page's own title. */
    fun openWebView(
        url: String,
        titleRes: Int = 0,
        withTitle: Boolean = false,
        isWithBackReload: Boolean = false,
        isMenuVisible: Boolean = false,
    ) {
        val title = if (titleRes != 0) fragment.getString(titleRes) else null
        val args = WebViewFragmentArgs(url, title, isMenuVisible, isWithBackReload, withTitle, null)
        open(R.id.webView, args.toBundle())
    }

    /** A page whose arguments [WebViewLauncher] built; [backNavigationKey] gets its result. */
    fun openWebView(args: WebViewFragmentArgs, authenticated: Boolean, backNavigationKey: ResultListener?) {
        open(R.id.webView, args.toBundle(), listeners = listOfNotNull(backNavigationKey))
    }

    fun openWebPage(url: String, titleRes: Int) {
        openWebView(url, titleRes)
    }

    fun openUrl(url: String, zoomImg: Boolean = false) {
        openWebView(url)
    }

    /** A page with the given title and flags; [authenticated] adds the user's analytics id. */
    fun openUrlWithTitle(
        url: String,
        titleRes: Int,
        authenticated: Boolean,
        withCheckmark: Boolean,
        withBackReload: Boolean,
        javascriptBackButton: Boolean,
    ) {
        val title = if (titleRes != 0) fragment.getString(titleRes) else null
        openWebUrl(url, title, authenticated, withCheckmark, withBackReload, javascriptBackButton)
    }

    fun openWebUrl(
        url: String,
        title: String?,
        authenticated: Boolean,
        withCheckmark: Boolean,
        withBackReload: Boolean,
        javascriptBackButton: Boolean,
    ) {
        val activity = mainActivity ?: return
        WebViewLauncher(activity, url).openInWebView(
            WebViewLauncher.AdditionalWebViewData(
                authenticated,
                title,
                withCheckmark,
                withBackReload,
                javascriptBackButton,
            )
        )
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private fun open(
        destinationId: Int,
        args: Bundle? = null,
        options: NavOptions? = null,
        listeners: List<ResultListener> = emptyList(),
    ) {
        listen(listeners)
        navController.navigate(destinationId, args, options)
    }

    private fun popUpTo(destinationId: Int, inclusive: Boolean): NavOptions =
        NavOptions.Builder().setPopUpTo(destinationId, inclusive).build()

    /**
     * Puts [args] into the store of [storeClass] in the scope [qualifier] keyed by the args' id,
     * where the opened screen's [NavArgsViewModel] finds them, and returns that id.
     */
    private fun share(args: RandomIdBase, qualifier: Qualifier, storeClass: KClass<out SharedArgsViewModel<*>>): String {
        val id = args.getId()
        GlobalContext.get()
            .getOrCreateScope(id, qualifier)
            .get<SharedArgsViewModel<RandomIdBase>>(storeClass) { parametersOf(id) }
            .setArgs(args)
        return id
    }

    /** The fragment manager the screens of the navigation host set their results on. */
    private fun resultManager(): FragmentManager =
        fragment.requireActivity().supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager
            ?: fragment.parentFragmentManager

    private fun listen(listeners: List<ResultListener>) {
        val manager = resultManager()
        for (listener in listeners) {
            manager.setFragmentResultListener(listener.key, fragment) { key, bundle ->
                listener.onResult(key, bundle)
            }
        }
    }

    /** One listener for the result a screen always sets under [resultKey], telling each of [listeners] its own key. */
    private fun forwardFrom(resultKey: String, listeners: List<ResultListener>): List<ResultListener> =
        if (listeners.isEmpty()) emptyList() else listOf(
            ResultListener(resultKey) { _, bundle ->
                listeners.forEach { listener -> listener.onResult(listener.key, bundle) }
            }
        )

    private fun showUsers(users: List<UserInfo>, showHeader: Boolean) {
        val sheet = UserPickerSheet.newInstance()
        sheet.setItems(users)
        sheet.setShowHeader(showHeader)
        sheet.setListener { user -> openAccount(user) }
        sheet.show(fragment.childFragmentManager, "user_picker_sheet")
    }

    private companion object {
        val TABS = intArrayOf(R.id.tab_places_map, R.id.tab_feed, R.id.footprint_popup, R.id.tab_timeline)
        const val NAV_ARGS_ID = "navArgsId"
        const val EDIT_TRIP_RESULT = "110"
        const val TRACKER_RESULT = "TRACKER_FRAGMENT_RESULT_LISTENER_KEY"
        const val ACCOUNT_CLOSED = "account_closed"
        const val PLACES_TOOL_BACK = "PLACES_TOOL_BACK_NAVIGATION_KEY"
        const val ACCOUNT_SETTINGS_RESULT = "REQUEST_CODE_ACCOUNT_SETTINGS"
        const val ACCOUNT_SETTINGS_URL = "https://travelapp.example/account?no-button=1"
        const val PLACES_TOOL_URL = "https://travelapp.example/complete-your-places"
    }
}
