/*
 * Shows, in a bottom sheet, the paged list of users who saw one footprint, and lets the viewer
 * follow, unfollow or open any of them. The caller opens it through showForFootprint, which stores
 * the footprint in a Koin scope keyed by its id and puts that id in the arguments the view model
 * is built from. The view model's state LiveData drives renderState. Reaching the list end, or
 * expanding the sheet with at most one item, calls loadSeens, while the reload button and an empty
 * list on resume call refreshSeens. Follow actions from the adapter go to the API, and their
 * success callbacks write the new FollowState back to the view model.
 */
package app.footprint.users

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.Resource
import app.api2.ZenvaLioApi
import app.api2.JsonResponseCallback
import app.footprint.model2.FootprintSeenPageModel
import app.footprint.model2.hasCompleteUsers
import app.navigation.MainNavigator
import di.footprintSeenScope
import app.shared.SeenSharedArgsFactory
import app.shared.UserInfoMapper
import app.sync.ItemActionListener
import app.sync.UserListAdapter
import app.ui.binding.RecyclerStateBinding
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.ConstrainedBottomSheet
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import user.model.FollowState
import user.model.UserModel

class FootprintUsersDialog : ConstrainedBottomSheet() {
    /**
     * Mirrors whether the sheet was last in STATE_EXPANDED; SheetCallback writes it and onResume
     * reads it to expand the sheet again.
     */
    private var isExpanded: Boolean = false
    private lateinit var binding: RecyclerStateBinding
    /**
     * Resolved on first use from the host activity's sessionManager, so it needs the fragment
     * attached to a MainActivity.
     */
    val followRepository: ZenvaLioApi by lazy { (requireActivity() as MainActivity).sessionManager }
    val commentsLauncher: MainNavigator? by lazy { MainNavigator(this) }
    val popupHelper: SnackbarHelper by lazy { SnackbarHelper(requireActivity() as MainActivity) }
    /**
     * Handles the adapter's row actions; every network action here passes SEEN_URI as the URIs
     * handed to the API.
     */
    private val userActionListener = object : ItemActionListener {
        /**
         * Follow user via API
         * @param user represents the clicked item
         */
        override fun onFollowClick(user: UserModel) {
            followUser(
                user.userId,
                arrayOf(ZenvaLioContentProvider.SEEN_URI)
            )
        }

        /**
         * Unfollow (or cancel request) user via API (ask for confirmation)
         * @param user represents the clicked item
         */
        override fun onUnfollowClick(user: UserModel, onConfirm: () -> Unit) {
            // Each context!! throws if the fragment is detached when the user taps unfollow.
            val alertDialog: AlertDialog = AlertDialog.Builder(context!!).create()
            alertDialog.setMessage(
                context!!.getString(
                    if (user.followingState == FollowState.PENDING) {
                        R.string.want_to_cancel_request
                    } else {
                        R.string.want_to_unfollow
                    }, user.name
                )
            )
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                context!!.getString(R.string.unfollow)
            ) { subDi: DialogInterface, _: Int ->
                subDi.dismiss()
                // Confirming goes through unfollowUser, so the request carries the user's current
                // follow state code.
                unfollowUser(user)
            }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                context!!.getString(R.string.cancel)
            ) { subDi: DialogInterface, _: Int ->
                subDi.dismiss()
            }
            // The positive button is only reachable through getButton once the dialog is shown, so
            // the bold face and background are applied in the show listener.
            alertDialog.setOnShowListener {
                val btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.setTypeface(btn.typeface, Typeface.BOLD)
                btn.background = ContextCompat.getDrawable(context!!, R.drawable.bg_material_button)
            }
            alertDialog.show()
        }

        override fun isOnline(): Boolean {
            return NetworkUtils.isConnected(requireContext())
        }

        override fun unfollowUser(user: UserModel) {
            sendUnfollow(
                user.userId,
                (user.followingState
                    ?: FollowState.UNDEFINED).code,
                arrayOf(ZenvaLioContentProvider.SEEN_URI)
            )
        }

        override fun onRetry() {
            popupHelper.showGenericError()
        }

        /**
         * Launch user info screen
         * @param user represents the clicked item
         */
        override fun onUserClick(user: UserModel) {
            // The user model is mapped to the user info type the navigator expects before opening
            // that screen.
            commentsLauncher?.showUserInfo(UserInfoMapper().toUserInfo(user))
        }
    }
    private val adapter: UserListAdapter by lazy { UserListAdapter(userActionListener) }

    /**
     * Built lazily from the footprint id in the arguments; requireArguments throws unless
     * arguments were set, as showForFootprint does before show.
     */
    val viewModel: FootprintSeenViewModel by viewModel {
        parametersOf(
            requireArguments().getString(
                KEY_ARG_FOOTPRINT_ID
            )
        )
    }

    /**
     * Load next page of users if at the end of current list position
     */
    private fun loadNextPageIfAtEnd() {
        // Any layout manager other than LinearLayoutManager means no paging check.
        val layoutMgr = binding.recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemsCount = layoutMgr.itemCount
        val lastVisible = layoutMgr.findLastVisibleItemPosition()

        // With 20 items and row 19 visible, 19 >= 19 triggers a load; with no items,
        // findLastVisibleItemPosition gives -1 and -1 >= -1 also counts as the end.
        if (lastVisible >= itemsCount - 1) {
            val seenResource = viewModel.state.value?.seens
            val users = seenResource?.data
            // Loads when no page data exists yet or hasCompleteUsers reports the list is not
            // complete.
            if (users == null || !users.hasCompleteUsers()) {
                viewModel.loadSeens()
            }
        }
    }

    /**
     * Set up observer to handle ViewModel state changes
     */
    private fun observeViewModel() {
        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume with a
        // new view.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderState(state.seens)
        }
    }

    /**
     * Refresh user list via ViewModel
     */
    private fun refreshUsers() {
        viewModel.refreshSeens()
    }

    /**
     * Show dialog for given footprint ID, setting up required SharedArgs
     * @param footprint footprint for which to show seen users
     * @param manager FragmentManager to use for display
     * @param tag tag for dialog fragment
     */
    fun showForFootprint(footprint: Footprint, manager: FragmentManager, tag: String?) {
        val seenArgs: SeenSharedArgsFactory.SeenSharedArgs =
            SeenSharedArgsFactory.SeenSharedArgs(footprint)

        // getOrCreateScope reuses an open scope with the same footprint id, so a second dialog for
        // that footprint shares its objects.
        val scope = getKoin().getOrCreateScope(
            seenArgs.footprint.id,
            footprintSeenScope
        )

        // The factory is resolved inside the footprint's scope; setArgs hands it the full
        // Footprint, since only the id goes into the Bundle.
        val seenSortHandler = scope.get<SeenSharedArgsFactory> {
            parametersOf(
                seenArgs.footprint.id
            )
        }
        seenSortHandler.setArgs(seenArgs)

        val args = Bundle().apply {
            putString(KEY_ARG_FOOTPRINT_ID, seenArgs.footprint.id)
        }

        this.arguments = args
        // Arguments must be set before show, since the view model reads the id when the fragment
        // is created.
        show(manager, tag)
    }

    /**
     * Show error popup based on error type and connection status
     * @param error represents error state
     */
    private fun showErrorPopup(error: Resource.Error<*>) {
        // Online, the specific error is shown on the dialog window's decor view so it appears
        // above the sheet; offline, a generic error is shown there instead.
        if (NetworkUtils.isConnected(requireContext())) {
            popupHelper.showError(error.error, dialog?.window?.decorView)
        } else {
            SnackbarHelper(requireActivity() as MainActivity).showGenericErrorIn(dialog?.window?.decorView)
        }
    }

    /**
     * Send unfollow request for given user ID with [followingResultCode]
     * @param userId ID of user to unfollow
     * @param followingResultCode status code to revert to if request fails
     */
    private fun sendUnfollow(userId: String, followingResultCode: Int, validUris: Array<Uri>) {
        // Success marks the user NOT_FOLLOWING in the view model, which re-renders the row.
        followRepository.unfollowUserWithCallback(
            userId,
            followingResultCode,
            validUris,
            object : JsonResponseCallback {
                override fun onSuccess(response: JSONObject?) {
                    viewModel.updateFollowState(userId, FollowState.NOT_FOLLOWING)
                }

                override fun onError(message: String) {}
            }
        )
    }

    /**
     * Follow specified user and update state accordingly
     */
    private fun followUser(userId: String, validUris: Array<Uri>) {
        followRepository.followUserWithCallback(
            userId,
            validUris,
            object : JsonResponseCallback {
                override fun onSuccess(response: JSONObject?) {
                    // A null response counts as confirmed and gives FOLLOWING; an explicit false
                    // gives PENDING. "confirmed" is read as the API's follow result reads it (a
                    // number, or else a boolean).
                    val confirmed = response?.let { runCatching { it.getInt("confirmed") > 0 }.getOrElse { _ -> it.optBoolean("confirmed") } } ?: true
                    viewModel.updateFollowState(
                        userId,
                        if (confirmed) FollowState.FOLLOWING else FollowState.PENDING
                    )
                }

                override fun onError(message: String) {}
            }
        )
    }

    /**
     * Render appropriate UI state based on resource state
     * @param state current state of resource
     */
    private fun renderState(state: Resource<List<FootprintSeenPageModel>>) {
        when (state) {
            is Resource.Empty -> {
                binding.progressBar.setVisible(false)
                // The reload button shows only when offline, so an empty or failed result while
                // connected leaves no retry button.
                binding.reloadButton1.setVisible(!NetworkUtils.isConnected(requireContext()))
            }

            is Resource.Error<*> -> {
                binding.progressBar.setVisible(false)
                binding.reloadButton1.setVisible(!NetworkUtils.isConnected(requireContext()))
                showErrorPopup(state)
            }

            is Resource.Loading -> {
                // Reads the current data from the view model, not from the Loading value, so a
                // spinner replaces the list only when nothing is loaded yet and later pages load
                // behind the visible list.
                val users = viewModel.state.value?.seens?.data
                if (users.isNullOrEmpty()) {
                    binding.reloadButton1.setVisible(false)
                    binding.progressBar.setVisible(true)
                }
            }

            is Resource.Success -> {
                binding.progressBar.setVisible(false)
                binding.reloadButton1.setVisible(false)
                // Each Success hands the adapter the whole list of loaded pages, not just the new
                // one.
                adapter.setUsers(state.data)
            }
        }
    }

    /**
     * Lifecycle: dialog creation -> enable observation of seen users
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First access to viewModel here builds it with the argument id, so arguments must already
        // be in place.
        viewModel.observeSeens()
    }

    /**
     * Lifecycle: configure dialog -> set up bottom sheet behavior
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Assumes the base class creates a BottomSheetDialog; the cast throws otherwise.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            // Configure bottom sheet behavior when dialog is shown
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.addBottomSheetCallback(SheetCallback())
        }
        return dialog
    }

    /**
     * Lifecycle: view creation -> initialize RecyclerView and observers
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerStateBinding.inflate(inflater, container, false)
        binding.recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips the paging check if the fragment's view is already gone.
                if (view == null) return
                loadNextPageIfAtEnd()
            }
        })

        // Clears this preference key each time the view is created.
        PreferenceManager
            .getDefaultSharedPreferences(requireContext())
            .edit()
            .remove("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED")
            .apply()

        // Observing after the binding is inflated ensures renderState always finds the views.
        observeViewModel()

        binding.reloadButton1.setOnClickListener { refreshUsers() }

        return binding.root
    }

    /**
     * Lifecycle: when dialog becomes visible
     * - Load seens if empty
     * - Restore sheet expanded state if needed
     */
    override fun onResume() {
        super.onResume()
        val seens = viewModel.state.value?.seens?.data
        // A list that is null or empty on every resume triggers a full refresh.
        if (seens.isNullOrEmpty()) {
            refreshUsers()
        }
        val bottomSheetDialog = dialog
        if (bottomSheetDialog != null) {
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Only the expanded state is restored; a collapsed sheet is left as the dialog
                // shows it.
                if (isExpanded) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    private inner class SheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Any state other than STATE_EXPANDED, including dragging or settling, clears the
            // flag.
            isExpanded = newState == BottomSheetBehavior.STATE_EXPANDED

            val seens = viewModel.state.value?.seens?.data
            val currentCount = seens?.size ?: 0
            // A list of one row cannot be scrolled, so no scroll event would ask for more; with
            // one item, row 0 is last visible, 0 >= 0 holds, and the next page loads unless
            // complete.
            if (newState == BottomSheetBehavior.STATE_EXPANDED && currentCount <= 1) {
                // With at most one item loaded, try the next page once expanded
                loadNextPageIfAtEnd()
            }
        }
    }

    companion object {
        /**
         * Bundle key shared by showForFootprint, which writes the footprint id, and the view model
         * factory, which reads it.
         */
        private const val KEY_ARG_FOOTPRINT_ID = "arg_footprint_id"
    }
}
