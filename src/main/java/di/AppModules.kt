/*
 * Wires the app's dependency graph for Koin. It declares named scopes, each holding one store
 * built from a caller-supplied id and the Application, then screen view models, a few singletons
 * and several factories. Callers reach the scopes through the public qualifier getters at the
 * bottom. The scoped definitions expect an id string as the first definition parameter, and a
 * scope's first lookup builds its store. View models take their navigation id from the parameters
 * passed at lookup and their other constructor arguments from the container. The module must be
 * loaded into a Koin application started with an Android application context, because every scoped
 * store and one view model read it.
 */
package di

import app.account.map.TripCardActions
import app.account.map.AccountMapViewModel
import app.labelpoint.AccountGeoJsonUnpackerService
import app.account.map.BottomViewModel
import app.map2.TripMapSharedViewModel
import app.map2.MapViewModel
import attachmentpreview.AttachmentPreviewViewModelFactory
import attachmentpreview.AttachmentPreviewViewModel
import com.zenvalio.features.accountFootprints.AccountFootprintsViewModelFactory
import com.zenvalio.features.accountFootprints.AccountFootprintsViewModel
import com.zenvalio.features.comments.CommentsArgsFactory
import com.zenvalio.features.comments.CommentsNavArgs
import com.zenvalio.features.directChat.DirectDataSharedViewModel
import com.zenvalio.features.directChat.DirectChatViewModel
import com.zenvalio.features.footprintDetails.FootprintDetailsSharedArgsFactory
import com.zenvalio.features.footprintDetails.FootprintDetailsViewModel
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsFactory
import com.zenvalio.features.imageGallery.ImageGalleryViewModel
import com.zenvalio.features.searchProfile.SearchProfileFactory
import com.zenvalio.features.searchProfile.SearchProfileViewModel
import com.zenvalio.features.singleFootprint.SingleFootprintSharedViewModel
import com.zenvalio.features.singleFootprint.FootprintViewModel
import com.zenvalio.features.trip.TripViewModelFactory
import com.zenvalio.features.trip.TripViewModel
import editlocation.EditLocationArgsHelper
import editlocation.EditLocationNavArgs
import app.editroute.EditRouteArgs
import app.editroute.MapViewModel as EditRouteMapViewModel
import fellowtravelers.FellowTravelersStore
import viewmodels.FellowTravelersViewModel
import app.pribedor.PribeDorArgs
import app.pribedor.FindOnMapArgsLazy
import app.footprint.FootprintAdvancedSettingsNav
import app.footprint.FootprintAdvancedSettingsViewModel
import app.shared.SeenSharedArgsFactory
import app.likes.FootprintViewModelFactory
import app.likes.LikesViewModel
import app.manuallocation.ManualLocationNavArgsFactory
import app.manuallocation.ManualLocationNavArgsEntry
import app.menu.MenuSharedStore
import app.menu.MenuViewModel
import app.footprint5.NewEditFootprintSpec
import app.footprint5.FootprintViewModel as EditFootprintViewModel
import app.footprint5.TripListHolder
import app.trip.edit.NewEditTripSharedViewModel
import app.trip.edit.NewEditTripViewModel
import app.prisalia.PrisaLiaStore
import app.prisalia.NewTripTrackerViewModel
import app.liststate.ListStateViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module
import placesearch.PlaceSearchViewModel
import app.places.PlacesMapSharedDataStore
import app.places.PlacesMapViewModel
import app.footprint.users.FootprintSeenViewModel
import app.sharevideo.ShareVideoViewModelFactory
import app.sharevideo.ShareVideoViewModel
import share.preview.ShareVideoPreviewNavArgs
import share.preview.ShareVideoPreviewFactory
import app.signup.SignUpViewModel
import sociallogin.SocialLoginViewModel
import app.tour.SeenNavArgs
import app.tour.TourSharedStore
import tracker.TrackerViewModelFactory
import tracker.TrackerViewModel
import app.calendarviewmodel.TripCalendarViewModel
import app.trip2.NewEditTripSharedArgsFactory
import app.trip2.NewEditTripViewModel as TripSettingsViewModel
import unnamed.NewTripCategoriesViewModelFactory
import unnamed.NewTripCategoriesViewModel
import unnamed.NewTripSuccessViewModelFactory
import unnamed.NewTripSuccessViewModel

/**
 * Koin compares string qualifiers by their text, so the string passed to named, not the property
 * name, identifies each scope. The definitions and the public getters below both go through these
 * private values.
 */
private val ImageGalleryScope: StringQualifier = named("ImageGallerySharedScope")

private val SingleFootprintScope: StringQualifier = named("SingleFootprintSharedScope")

private val LikesScope: StringQualifier = named("LikesSharedScope")

private val CommentsScope: StringQualifier = named("CommentsSharedScope")

private val FootprintDetailsScope: StringQualifier = named("FootprintDetailsSharedScope")

private val AccountMapScope: StringQualifier = named("AccountMapSharedScope")

private val AccountScope: StringQualifier = named("AccountSharedScope")

private val SearchProfileScope: StringQualifier = named("SearchProfileSharedScope")

private val AccountFootprintsScope: StringQualifier = named("AccountFootprintsSharedScope")

private val TripScope: StringQualifier = named("TripSharedScope")

private val DirectChatScope: StringQualifier = named("DirectChatSharedScope")

private val ShareCreateVideoScope: StringQualifier = named("ShareCreateVideoSharedScope")

private val ShareVideoScope: StringQualifier = named("ShareVideoSharedScope")

private val MenuScope: StringQualifier = named("MenuSharedScope")

private val TourScope: StringQualifier = named("TourSharedScope")

private val NewEditFootprintScope: StringQualifier = named("NewEditFootprintScope")

private val AttachmentPreviewScope: StringQualifier = named("AttachmentPreviewSharedScope")

private val EditLocationScope: StringQualifier = named("EditLocationSharedScope")

/**
 * The qualifier text here differs from the property name, so any code that builds this qualifier
 * from a string must use this exact text to reach the same scope.
 */
private val FindOnMapScope: StringQualifier = named("PribeDorSharedScope")

private val ManualLocationScope: StringQualifier = named("ManualLocationSharedScope")

private val FootprintAdvancedSettingsScope: StringQualifier = named("FootprintAdvancedSettingsScope")

private val NewEditTripScope: StringQualifier = named("NewEditTripScope")

/**
 * As with the find-on-map qualifier, the scope is identified by this text and not by the property
 * name.
 */
private val NewTripTrackerScope: StringQualifier = named("PrisaLiaScope")

private val NewTripFellowTravelersScope: StringQualifier = named("NewTripFellowTravelersScope")

private val NewTripCategoriesScope: StringQualifier = named("NewTripCategoriesScope")

private val NewTripSuccessScope: StringQualifier = named("NewTripSuccessScope")

private val NewTripSuccessAltScope: StringQualifier = named("NewTripSuccessScope")

private val EditRouteScope: StringQualifier = named("EditRouteScope")

private val TrackerScope: StringQualifier = named("TrackerScope")

private val FootprintSeenSharedScope: StringQualifier = named("FootprintSeenSharedScope")

/**
 * Nothing in this module is created when it is loaded. Scoped, factory, single and view model
 * definitions are all built on first request.
 */
val koinModule: Module = module {
    // Each shared scope holds one store, created from the id passed as the first parameter.
    scope(ImageGalleryScope) {
        // The destructuring reads the first definition parameter, so a lookup that passes no id
        // fails when the store is first built. androidApplication() in turn fails unless Koin was
        // started with an Android context.
        scoped { (id: String) -> ImageGallerySharedArgsFactory(id, androidApplication()) }
    }

    scope(EditLocationScope) {
        // The instance is cached per scope instance, so only the id passed on the first lookup is
        // used. Later lookups in the same scope return that store even if they pass a different
        // id.
        scoped { (id: String) -> EditLocationNavArgs(id, androidApplication()) }
    }

    scope(FootprintSeenSharedScope) {
        // Each open scope instance under this qualifier has its own store, so two scopes with
        // different scope ids get separate stores built from their own arguments.
        scoped { (id: String) -> SeenSharedArgsFactory(id, androidApplication()) }
    }

    scope(TrackerScope) {
        scoped { (id: String) -> TrackerViewModelFactory(id, androidApplication()) }
    }

    scope(EditRouteScope) {
        scoped { (id: String) -> EditRouteArgs(id, androidApplication()) }
    }

    scope(NewTripSuccessScope) {
        scoped { (id: String) -> NewEditTripSharedArgsFactory(id, androidApplication()) }
    }

    scope(NewTripSuccessScope) {
        scoped { (id: String) -> NewTripSuccessViewModelFactory(id, androidApplication()) }
    }

    scope(NewTripCategoriesScope) {
        scoped { (id: String) -> NewTripCategoriesViewModelFactory(id, androidApplication()) }
    }

    scope(NewTripFellowTravelersScope) {
        scoped { (id: String) -> FellowTravelersStore(id, androidApplication()) }
    }

    scope(NewTripTrackerScope) {
        scoped { (id: String) -> PrisaLiaStore(id, androidApplication()) }
    }

    scope(NewEditTripScope) {
        // Although its type is named as a view model, it is registered as a scoped instance, so
        // its lifetime follows the scope and not any ViewModelStore.
        scoped { (id: String) -> NewEditTripSharedViewModel(id, androidApplication()) }
    }

    scope(FootprintAdvancedSettingsScope) {
        scoped { (id: String) -> FootprintAdvancedSettingsNav(id, androidApplication()) }
    }

    scope(ManualLocationScope) {
        scoped { (id: String) -> ManualLocationNavArgsFactory(id, androidApplication()) }
    }

    scope(FindOnMapScope) {
        scoped { (id: String) -> PribeDorArgs(id, androidApplication()) }
    }

    scope(AttachmentPreviewScope) {
        scoped { (id: String) -> AttachmentPreviewViewModelFactory(id, androidApplication()) }
    }

    scope(SingleFootprintScope) {
        scoped { (id: String) -> SingleFootprintSharedViewModel(id, androidApplication()) }
    }

    scope(LikesScope) {
        scoped { (id: String) -> FootprintViewModelFactory(id, androidApplication()) }
    }

    scope(CommentsScope) {
        scoped { (id: String) -> CommentsArgsFactory(id, androidApplication()) }
    }

    scope(FootprintDetailsScope) {
        scoped { (id: String) -> FootprintDetailsSharedArgsFactory(id, androidApplication()) }
    }

    scope(AccountMapScope) {
        scoped { (id: String) -> TripMapSharedViewModel(id, androidApplication()) }
    }

    scope(TripScope) {
        scoped { (id: String) -> TripViewModelFactory(id, androidApplication()) }
    }

    scope(AccountScope) {
        scoped { (id: String) -> TripCardActions(id, androidApplication()) }
    }

    scope(SearchProfileScope) {
        scoped { (id: String) -> SearchProfileFactory(id, androidApplication()) }
    }

    scope(AccountFootprintsScope) {
        scoped { (id: String) -> AccountFootprintsViewModelFactory(id, androidApplication()) }
    }

    scope(DirectChatScope) {
        scoped { (id: String) -> DirectDataSharedViewModel(id, androidApplication()) }
    }

    scope(ShareCreateVideoScope) {
        scoped { (id: String) -> ShareVideoViewModelFactory(id, androidApplication()) }
    }

    scope(ShareVideoScope) {
        scoped { (id: String) -> ShareVideoPreviewFactory(id, androidApplication()) }
    }

    scope(MenuScope) {
        scoped { (id: String) -> MenuSharedStore(id, androidApplication()) }
    }

    scope(TourScope) {
        scoped { (id: String) -> TourSharedStore(id, androidApplication()) }
    }

    scope(NewEditFootprintScope) {
        // Like the other stores, this one is tied to a scope instance: closing the scope drops it,
        // and the next scope opened with this qualifier builds a fresh one.
        scoped { (id: String) -> NewEditFootprintSpec(id, androidApplication()) }
    }

    // Screen view models take their navigation id from the definition parameters.
    viewModel { params -> TripCalendarViewModel(get(), params.get()) }

    // Each viewModel definition is a factory that Koin's AndroidX integration keeps in the
    // requesting owner's ViewModelStore. Repeated lookups from the same owner therefore reuse one
    // instance, and the parameters matter only on the first lookup.
    viewModel { navArgsId ->
        NewTripTrackerViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        TrackerViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        EditRouteMapViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        TripSettingsViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        NewTripSuccessViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        NewTripCategoriesViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        FellowTravelersViewModel(navArgsId.get())
    }

    // Registered through the viewModel DSL, so this type must be a ViewModel subclass for the
    // AndroidX provider to hold it, whatever its name suggests.
    viewModel { navArgsId ->
        FindOnMapArgsLazy(navArgsId.get())
    }

    // Unlike its neighbours, it also receives the context given when Koin was started, ahead of
    // the navigation id.
    viewModel { navArgsId -> NewEditTripViewModel(androidContext(), navArgsId.get()) }

    viewModel { navArgsId ->
        FootprintAdvancedSettingsViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        ManualLocationNavArgsEntry(navArgsId.get())
    }

    viewModel { navArgsId ->
        ImageGalleryViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        FootprintViewModel(navArgsId.get())
    }

    // The first argument comes from the lookup parameters and the second is resolved by type from
    // the container. That type needs a binding in a loaded module, or creating the view model
    // throws.
    viewModel { navArgsId -> LikesViewModel(navArgsId.get(), get()) }

    viewModel { navArgsId -> FootprintSeenViewModel(navArgsId.get(), get()) }

    viewModel { navArgsId ->
        CommentsNavArgs(navArgsId.get())
    }

    viewModel { navArgsId ->
        FootprintDetailsViewModel(navArgsId.get())
    }

    // Both trailing get() calls are resolved by the declared constructor parameter types, so each
    // needs its own binding.
    viewModel { navArgsId -> MapViewModel(navArgsId.get(), get(), get()) }

    viewModel { navArgsId -> TripViewModel(navArgsId.get()) }

    // Three dependencies come from the container after the navigation id. If any of their types
    // lacks a definition in a loaded module, creating this view model throws.
    viewModel { navArgsId ->
        AccountMapViewModel(navArgsId.get(), get(), get(), get())
    }

    viewModel { navArgsId ->
        SearchProfileViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        AccountFootprintsViewModel(navArgsId.get())
    }

    viewModel { navArgsId -> DirectChatViewModel(navArgsId.get()) }

    viewModel { navArgsId -> ShareVideoViewModel(navArgsId.get(), get()) }

    viewModel { navArgsId -> MenuViewModel(navArgsId.get()) }

    viewModel { navArgsId -> EditFootprintViewModel(navArgsId.get()) }

    // singleOf builds one instance for the whole Koin application on first request, resolving its
    // constructor arguments by type. Every place that injects it shares the same holder.
    singleOf(::TripListHolder)

    // The country shapes of the profile's statistics map are read once and kept.
    singleOf(::AccountGeoJsonUnpackerService)

    // viewModelOf resolves each constructor argument by type when the view model is first created
    // for an owner. A new constructor parameter therefore needs a matching binding.
    viewModelOf(::PlacesMapViewModel)

    viewModelOf(::PlaceSearchViewModel)

    // factoryOf makes a new instance on every request, so nothing held in it is shared between the
    // places that inject it.
    factoryOf(::PlacesMapSharedDataStore)

    viewModelOf(::AttachmentPreviewViewModel)

    // This is also a factory, so each injection point gets its own instance rather than the scoped
    // share-video store declared above.
    factoryOf(::ShareVideoPreviewNavArgs)

    viewModelOf(::SignUpViewModel)

    viewModelOf(::SocialLoginViewModel)

    factoryOf(::SeenNavArgs)

    factoryOf(::EditLocationArgsHelper)

    viewModelOf(::BottomViewModel)

    viewModelOf(::ListStateViewModel)
}

/**
 * These read-only accessors expose the private qualifiers. Code outside this file can then open or
 * look up the matching scopes without being able to replace the values.
 */
val imageGalleryScope: StringQualifier
    get() = ImageGalleryScope

val singleFootprintScope: StringQualifier
    get() = SingleFootprintScope

val likesScope: StringQualifier
    get() = LikesScope

val commentsScope: StringQualifier
    get() = CommentsScope

val footprintDetailsScope: StringQualifier
    get() = FootprintDetailsScope

val accountMapScope: StringQualifier
    get() = AccountMapScope

val accountScope: StringQualifier
    get() = AccountScope

val searchProfileScope: StringQualifier
    get() = SearchProfileScope

val accountFootprintsScope: StringQualifier
    get() = AccountFootprintsScope

val tripScope: StringQualifier
    get() = TripScope

val directChatScope: StringQualifier
    get() = DirectChatScope

val shareCreateVideoScope: StringQualifier
    get() = ShareCreateVideoScope

val shareVideoScope: StringQualifier
    get() = ShareVideoScope

val menuScope: StringQualifier
    get() = MenuScope

val tourScope: StringQualifier
    get() = TourScope

val newEditFootprintScope: StringQualifier
    get() = NewEditFootprintScope

val attachmentPreviewScope: StringQualifier
    get() = AttachmentPreviewScope

val editLocationScope: StringQualifier
    get() = EditLocationScope

val findOnMapScope: StringQualifier
    get() = FindOnMapScope

val manualLocationScope: StringQualifier
    get() = ManualLocationScope

val footprintAdvancedSettingsScope: StringQualifier
    get() = FootprintAdvancedSettingsScope

val newEditTripScope: StringQualifier
    get() = NewEditTripScope

val newTripTrackerScope: StringQualifier
    get() = NewTripTrackerScope

val newTripFellowTravelersScope: StringQualifier
    get() = NewTripFellowTravelersScope

val newTripCategoriesScope: StringQualifier
    get() = NewTripCategoriesScope

val newTripSuccessScope: StringQualifier
    get() = NewTripSuccessScope

val newTripSuccessAltScope: StringQualifier
    get() = NewTripSuccessAltScope

val editRouteScope: StringQualifier
    get() = EditRouteScope

val trackerScope: StringQualifier
    get() = TrackerScope

/**
 * The public name drops the word Shared but returns the same qualifier used by the seen-store
 * scope declared near the top of the module.
 */
val footprintSeenScope: StringQualifier
    get() = FootprintSeenSharedScope
