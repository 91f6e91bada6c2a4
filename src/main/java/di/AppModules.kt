package di

import account.AccountMapSharedStore
import account.AccountSharedStore
import account.AccountViewModel
import app.account.map.BottomViewModel
import accountmap.AccountMapStore
import app.account.map.AccountMapViewModel
import attachmentpreview.AttachmentPreviewSharedStore
import attachmentpreview.AttachmentPreviewViewModel
import com.zenvalio.features.accountFootprints.AccountFootprintsSharedStore
import com.zenvalio.features.accountFootprints.AccountFootprintsViewModel
import com.zenvalio.features.comments.CommentsSharedStore
import com.zenvalio.features.comments.CommentsViewModel
import com.zenvalio.features.directChat.DirectChatSharedStore
import com.zenvalio.features.directChat.DirectChatViewModel
import com.zenvalio.features.footprintDetails.FootprintDetailsSharedStore
import com.zenvalio.features.footprintDetails.FootprintDetailsViewModel
import com.zenvalio.features.imageGallery.ImageGallerySharedStore
import com.zenvalio.features.imageGallery.ImageGalleryViewModel
import com.zenvalio.features.searchProfile.SearchProfileSharedStore
import com.zenvalio.features.searchProfile.SearchProfileViewModel
import com.zenvalio.features.singleFootprint.SingleFootprintSharedStore
import com.zenvalio.features.singleFootprint.SingleFootprintViewModel
import com.zenvalio.features.trip.TripSharedStore
import com.zenvalio.features.trip.TripViewModel
import createvideo.CreateVideoStore
import editlocation.EditLocationArgsHelper
import editlocation.EditLocationSharedStore
import editroute.EditRouteSharedStore
import editroute.EditRouteViewModel
import fellowtravelers.FellowTravelersStore
import fellowtravelers.FellowTravelersViewModel
import pribedor.PribeDorSharedStore
import pribedor.PribeDorViewModel
import footprintadvancedsettings.FootprintAdvancedSettingsSharedStore
import app.footprint.FootprintAdvancedSettingsViewModel
import footprintseen.FootprintSeenSharedStore
import likes.LikesSharedStore
import likes.LikesViewModel
import manuallocation.ManualLocationSharedStore
import manuallocation.ManualLocationViewModel
import app.menu.MenuSharedStore
import app.menu.MenuViewModel
import neweditfootprint.NewEditFootprintSharedStore
import neweditfootprint.NewEditFootprintViewModel
import app.footprint5.TripListHolder
import newedittrip.NewEditTripSharedStore
import newedittrip.NewEditTripViewModel
import app.prisalia.PrisaLiaStore
import app.prisalia.PrisaLiaViewModel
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
import profile.ProfileStore
import app.footprint.users.FootprintSeenViewModel
import share.ShareSharedStore
import sharecreatevideo.ShareCreateVideoSharedStore
import sharecreatevideo.ShareCreateVideoViewModel
import share.preview.ShareVideoPreviewNavArgs
import sharevideo.ShareVideoSharedStore
import app.signup.SignUpViewModel
import sociallogin.SocialLoginViewModel
import app.tour.SeenNavArgs
import app.tour.TourSharedStore
import tracker.TrackerSharedStore
import tracker.TrackerViewModel
import app.teldetor.CalnoRenViewModel
import tripsuccess.TripSuccessSharedStore
import tripsuccess.TripSuccessViewModel
import unnamed.NewTripCategoriesSharedStore
import unnamed.NewTripCategoriesViewModel
import unnamed.NewTripSuccessSharedStore
import unnamed.NewTripSuccessViewModel

/**
 * Scope identity comes from the qualifier's string value, not from the variable. Two qualifiers
 * with the same text select the same scope definition, so renaming a string changes which
 * definition callers reach.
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

private val PribeDorScope: StringQualifier = named("PribeDorSharedScope")

private val ManualLocationScope: StringQualifier = named("ManualLocationSharedScope")

private val FootprintAdvancedSettingsScope: StringQualifier = named("FootprintAdvancedSettingsScope")

private val NewEditTripScope: StringQualifier = named("NewEditTripScope")

private val PrisaLiaScope: StringQualifier = named("PrisaLiaScope")

private val NewTripFellowTravelersScope: StringQualifier = named("NewTripFellowTravelersScope")

private val NewTripCategoriesScope: StringQualifier = named("NewTripCategoriesScope")

private val NewTripSuccessScope: StringQualifier = named("NewTripSuccessScope")

private val NewTripSuccessAltScope: StringQualifier = named("NewTripSuccessScope")

private val EditRouteScope: StringQualifier = named("EditRouteScope")

private val TrackerScope: StringQualifier = named("TrackerScope")

private val FootprintSeenSharedScope: StringQualifier = named("FootprintSeenSharedScope")

/**
 * Holds every scope, view model and factory definition for the app. androidApplication() in the
 * scoped stores requires the Android context to be registered when Koin starts; otherwise building
 * any store throws.
 */
val koinModule: Module = module {
    // Each shared scope holds one store, created from the id passed as the first parameter.
    scope(ImageGalleryScope) {
        // A scoped store is built on the first request inside a scope instance and reused until
        // that scope is closed. The id parameter only counts on that first request; later requests
        // get the cached store whatever id they pass. A request with no String parameter fails
        // when the store is first built.
        scoped { (id: String) -> ImageGallerySharedStore(id, androidApplication()) }
    }

    scope(EditLocationScope) {
        scoped { (id: String) -> EditLocationSharedStore(id, androidApplication()) }
    }

    scope(FootprintSeenSharedScope) {
        scoped { (id: String) -> FootprintSeenSharedStore(id, androidApplication()) }
    }

    scope(TrackerScope) {
        scoped { (id: String) -> TrackerSharedStore(id, androidApplication()) }
    }

    scope(EditRouteScope) {
        scoped { (id: String) -> EditRouteSharedStore(id, androidApplication()) }
    }

    scope(NewTripSuccessScope) {
        scoped { (id: String) -> TripSuccessSharedStore(id, androidApplication()) }
    }

    scope(NewTripSuccessScope) {
        scoped { (id: String) -> NewTripSuccessSharedStore(id, androidApplication()) }
    }

    scope(NewTripCategoriesScope) {
        scoped { (id: String) -> NewTripCategoriesSharedStore(id, androidApplication()) }
    }

    scope(NewTripFellowTravelersScope) {
        scoped { (id: String) -> FellowTravelersStore(id, androidApplication()) }
    }

    scope(PrisaLiaScope) {
        scoped { (id: String) -> PrisaLiaStore(id, androidApplication()) }
    }

    scope(NewEditTripScope) {
        scoped { (id: String) -> NewEditTripSharedStore(id, androidApplication()) }
    }

    scope(FootprintAdvancedSettingsScope) {
        scoped { (id: String) -> FootprintAdvancedSettingsSharedStore(id, androidApplication()) }
    }

    scope(ManualLocationScope) {
        scoped { (id: String) -> ManualLocationSharedStore(id, androidApplication()) }
    }

    scope(PribeDorScope) {
        scoped { (id: String) -> PribeDorSharedStore(id, androidApplication()) }
    }

    scope(AttachmentPreviewScope) {
        scoped { (id: String) -> AttachmentPreviewSharedStore(id, androidApplication()) }
    }

    scope(SingleFootprintScope) {
        scoped { (id: String) -> SingleFootprintSharedStore(id, androidApplication()) }
    }

    scope(LikesScope) {
        scoped { (id: String) -> LikesSharedStore(id, androidApplication()) }
    }

    scope(CommentsScope) {
        scoped { (id: String) -> CommentsSharedStore(id, androidApplication()) }
    }

    scope(FootprintDetailsScope) {
        scoped { (id: String) -> FootprintDetailsSharedStore(id, androidApplication()) }
    }

    scope(AccountMapScope) {
        scoped { (id: String) -> AccountMapStore(id, androidApplication()) }
    }

    scope(TripScope) {
        scoped { (id: String) -> TripSharedStore(id, androidApplication()) }
    }

    scope(AccountScope) {
        scoped { (id: String) -> AccountSharedStore(id, androidApplication()) }
    }

    scope(SearchProfileScope) {
        scoped { (id: String) -> SearchProfileSharedStore(id, androidApplication()) }
    }

    scope(AccountFootprintsScope) {
        scoped { (id: String) -> AccountFootprintsSharedStore(id, androidApplication()) }
    }

    scope(DirectChatScope) {
        scoped { (id: String) -> DirectChatSharedStore(id, androidApplication()) }
    }

    scope(ShareCreateVideoScope) {
        scoped { (id: String) -> ShareCreateVideoSharedStore(id, androidApplication()) }
    }

    scope(ShareVideoScope) {
        scoped { (id: String) -> ShareVideoSharedStore(id, androidApplication()) }
    }

    scope(MenuScope) {
        scoped { (id: String) -> MenuSharedStore(id, androidApplication()) }
    }

    scope(TourScope) {
        scoped { (id: String) -> TourSharedStore(id, androidApplication()) }
    }

    scope(NewEditFootprintScope) {
        scoped { (id: String) -> NewEditFootprintSharedStore(id, androidApplication()) }
    }

    // Screen view models take their navigation id from the definition parameters.
    viewModel { params -> CalnoRenViewModel(get(), params.get()) }

    // navArgsId.get() resolves a definition parameter by the constructor's expected type. If the
    // caller passes no parameter of that type, creating the view model throws.
    viewModel { navArgsId ->
        PrisaLiaViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        TrackerViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        EditRouteViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        TripSuccessViewModel(navArgsId.get())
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

    viewModel { navArgsId ->
        PribeDorViewModel(navArgsId.get())
    }

    // androidContext() is the context registered at Koin startup, not the screen that requests the
    // view model.
    viewModel { navArgsId -> NewEditTripViewModel(androidContext(), navArgsId.get()) }

    viewModel { navArgsId ->
        FootprintAdvancedSettingsViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        ManualLocationViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        ImageGalleryViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        SingleFootprintViewModel(navArgsId.get())
    }

    // The first argument comes from the caller's parameters; the second is resolved from the
    // container by type.
    viewModel { navArgsId -> LikesViewModel(navArgsId.get(), get()) }

    // The caller supplies the first argument; the second is resolved from the container.
    viewModel { navArgsId -> FootprintSeenViewModel(navArgsId.get(), get()) }

    viewModel { navArgsId ->
        CommentsViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        FootprintDetailsViewModel(navArgsId.get())
    }

    // Only the first argument comes from the caller. The other two are resolved from the container
    // by their types, so each type needs exactly one matching definition.
    viewModel { navArgsId -> AccountMapViewModel(navArgsId.get(), get(), get()) }

    viewModel { navArgsId -> TripViewModel(navArgsId.get()) }

    // The caller supplies the first argument; the remaining three are container lookups by type.
    viewModel { navArgsId ->
        AccountViewModel(navArgsId.get(), get(), get(), get())
    }

    viewModel { navArgsId ->
        SearchProfileViewModel(navArgsId.get())
    }

    viewModel { navArgsId ->
        AccountFootprintsViewModel(navArgsId.get())
    }

    viewModel { navArgsId -> DirectChatViewModel(navArgsId.get()) }

    // The caller supplies the first argument; the second comes from the container.
    viewModel { navArgsId -> ShareCreateVideoViewModel(navArgsId.get(), get()) }

    viewModel { navArgsId -> MenuViewModel(navArgsId.get()) }

    viewModel { navArgsId -> NewEditFootprintViewModel(navArgsId.get()) }

    // A single instance lives for the whole Koin container, so every consumer sees the same trip
    // list state.
    singleOf(::TripListHolder)

    // viewModelOf resolves every constructor argument from the container. An argument type with no
    // definition fails when the view model is created, not at startup.
    viewModelOf(::PlacesMapViewModel)

    viewModelOf(::PlaceSearchViewModel)

    // A factory builds a new instance on every injection, so two consumers never share this
    // store's state through Koin.
    factoryOf(::PlacesMapSharedDataStore)

    viewModelOf(::AttachmentPreviewViewModel)

    // A new instance is built for each request, with constructor arguments resolved from the
    // container.
    factoryOf(::ShareVideoPreviewNavArgs)

    viewModelOf(::SignUpViewModel)

    viewModelOf(::SocialLoginViewModel)

    factoryOf(::SeenNavArgs)

    // A new instance is built per injection, unlike the id-keyed stores held in scopes above.
    factoryOf(::ShareSharedStore)

    factoryOf(::ProfileStore)

    factoryOf(::CreateVideoStore)

    factoryOf(::EditLocationArgsHelper)

    viewModelOf(::BottomViewModel)

    // This factory store is separate from the AccountMapStore held in the account map scope, and
    // injecting one never yields the other.
    factoryOf(::AccountMapSharedStore)
}

/**
 * These public getters expose the private qualifiers. Callers then open and look up scopes with
 * the exact qualifiers the definitions were registered under, instead of retyping the strings.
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

val pribeDorScope: StringQualifier
    get() = PribeDorScope

val manualLocationScope: StringQualifier
    get() = ManualLocationScope

val footprintAdvancedSettingsScope: StringQualifier
    get() = FootprintAdvancedSettingsScope

val newEditTripScope: StringQualifier
    get() = NewEditTripScope

val prisaLiaScope: StringQualifier
    get() = PrisaLiaScope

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

val footprintSeenScope: StringQualifier
    get() = FootprintSeenSharedScope
