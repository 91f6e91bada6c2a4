/*
 * Implements the footprint row callbacks by sending taps to MainNavigator and showing dialogs and
 * sheets on the child fragment manager. Selection, checked and thumbnail scroll state go into the
 * shared FootprintViewStateStore, keyed by footprint id, so the rows and the adapter read the same
 * values. Subclasses supply canShowActions and reloadFootprints. Both pull-to-refresh and the
 * empty-state retry go through reloadFootprints. canShowActions gates both editing and
 * highlighting.
 */
package app.footprint.ui

import androidx.fragment.app.FragmentManager
import app.data.repository.DatabaseManager
import app.footprint.users.FootprintUsersDialog
import app.likes.LikesSheetFragment
import app.navigation.MainNavigator
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo

/**
 * editable2 is fixed at construction and is passed to every detail screen, whatever footprint is
 * opened.
 */
abstract class BaseFootprintCallbacks(
   private val navigationService: MainNavigator,
   private val stateList: FootprintViewStateStore,
   private val editable2: Boolean,
   private val childFragmentManager: FragmentManager
) : FootprintViewHolder.Callbacks {

   /**
    * Read on each call, so a subclass may compute it from changing state.
    */
   abstract val canShowActions: Boolean

   /**
    * Called by both onRefresh and onEmptyRetry.
    */
   abstract fun reloadFootprints()

   /**
    * Only the logged-in user's own footprints are editable, and only when canShowActions allows.
    */
   override fun isEditable(footprint: Footprint): Boolean =
      canShowActions && footprint.userId == DatabaseManager.getInstance().loggedUserId

   override fun openFootprint(footprint: Footprint, position: Int, footprintUser: UserInfo) {
      navigationService.openFootprintGallery(position, footprint, footprintUser)
   }

   override fun showFootprintDialog(footprint: Footprint) {
      // The class simple name is used as the fragment tag.
      FootprintUsersDialog().showForFootprint(
            footprint, childFragmentManager, FootprintUsersDialog::class.java.simpleName
      )
   }

   override fun isFootprintSelected(footprintId: String): Boolean {
      // getState is called for any id, including one never selected, and its result is used
      // without a null check.
      val state = stateList.getState(footprintId)
      // Selection is the thumbs-expanded flag of the stored state for this id.
      return state.thumbsExpanded
   }

   override fun onRefresh() {
      reloadFootprints()
   }

   override fun selectFootprint(footprintId: String) {
      // Selecting a footprint expands its thumbnails in the store, which isFootprintSelected then
      // reads back as true.
      stateList.expandThumbs(footprintId)
   }

   override fun deselectFootprint(footprintId: String) {
      stateList.collapseThumbs(footprintId)
   }

   override fun setFootprintState(footprintId: String, position: Int) {
      // Stores the thumbnail scroll position per footprint id so a row can restore it when it is
      // bound again.
      stateList.setThumbsScrollPosition(footprintId, position)
   }

   override fun openMapView(footprint: Footprint, restrictedId: Boolean, mapId: String?, id: Int) {
      // All four arguments go to openComments unchanged.
      navigationService.openComments(footprint, restrictedId, mapId, id)
   }

   override fun showFootprintInfo(footprint: Footprint) {
      LikesSheetFragment().showFor(
            footprint, childFragmentManager, LikesSheetFragment::class.java.simpleName
      )
   }

   override fun openFootprintDetail(footprint: Footprint) {
      navigationService.showFootprintDetail(
         footprint, editable2
      )
   }

   override fun setFootprintChecked(footprintId: String, set: Boolean) {
      // Writes the expanded flag through setExpandedState rather than through expandThumbs or
      // collapseThumbs.
      stateList.setExpandedState(footprintId, set)
   }

   override fun onEmptyRetry() {
      reloadFootprints()
   }

   override fun openTripFootprint(trip: Map, footprintId: String) {
      navigationService.openTripInfo(trip, footprintId)
   }

   override fun openFootprintUsers(footprintUsers: List<UserInfo>) {
      navigationService.showUserList(footprintUsers)
   }

   /**
    * The footprint itself is not examined: every row is highlighted exactly when canShowActions is
    * true.
    */
   override fun isHighlighted(footprint: Footprint): Boolean = canShowActions

   override fun openUserProfile(user: UserInfo) {
      navigationService.openAccount(user)
   }
}
