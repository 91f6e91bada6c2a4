/*
 * Shows a bottom sheet listing the users from a footprint's paged like data. showFor must run
 * first. It builds the args, registers them in a Koin scope keyed by the args id, and puts only
 * that id in the fragment arguments before showing; the view model is then resolved from that id
 * and the footprint is read back through it. likePagesState flows through renderState into the
 * adapter and the progress, reload and footer views. Scrolling to the last row requests more data.
 * Follow, unfollow and chat actions from the adapter go to the activity's session manager, and
 * their results are written back to the view model's follow state.
 */
package app.likes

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
import androidx.core.content.edit
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.Resource
import app.api2.JsonResponseCallback
import app.footprint.model2.LikePageModel
import app.footprint.model2.flattenUniqueUsers
import app.footprint.model2.hasAllUniqueUsers
import app.likes.FootprintViewModelFactory.LikesSharedArgs
import app.navigation.MainNavigator
import app.shared.UserInfoMapper
import app.ui.binding.ListStatusBinding
import com.zenvalio.app.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.ConstrainedBottomSheet
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import di.likesScope
import likes.LikesAdapter
import likes.LikesView
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import user.model.FollowState
import user.model.UserModel

class LikesSheetFragment :
    ConstrainedBottomSheet(),
  LikesView {

  /**
   * Set in onCreateView; any access before that throws because it is lateinit.
   */
  private lateinit var binding: ListStatusBinding
  /**
   * Remembers whether the sheet was last fully expanded, so onResume can expand it again.
   */
  private var expanded = false

  /**
   * Read from the view model on every access rather than cached, so it reflects whatever args the
   * view model currently holds.
   */
  private val footprint: Footprint
    get() = (viewModel.getViewModel() as LikesSharedArgs).footprint

  private val adapter by lazy {
    LikesAdapter(this)
  }

  val apiService by lazy {
    (requireActivity() as MainActivity).sessionManager
  }

  val sender: MainNavigator? by lazy {
    MainNavigator(this)
  }

  val snackbarHelper by lazy {
    SnackbarHelper(requireActivity() as MainActivity)
  }

  /**
   * requireArguments throws if the fragment was created without the bundle that showFor sets.
   */
  val viewModel: LikesViewModel by viewModel {
    parametersOf(requireArguments().getString(NAV_ARGS_ID))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    viewModel.observeLikes()

  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

    val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    // The sheet view only exists once the dialog is shown, so the behavior callback is attached in
    // the show listener.
    dialog.setOnShowListener {


      val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
      val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
      bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
          // Any other state resets the flag; for example, dragging sets false and settling back to
          // expanded sets true again.
          expanded = newState == BottomSheetBehavior.STATE_EXPANDED
        }
      })
    }
    return dialog


  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
        ): View {
    binding = ListStatusBinding.inflate(inflater, container, false)
    binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
    binding.recyclerView.adapter = adapter
    binding.recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // The scroll callback can still fire after the fragment's view is gone, and
        // loadNextPageIfAtEnd reads the recycler through binding.
        if (view == null) {
          return
        }

        loadNextPageIfAtEnd()
      }
    })


    // The key is cleared every time the view is created.
    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
      remove(SHARED_PREF_COMMENTS_RECEIVED)
    }

    // Observing with viewLifecycleOwner stops rendering into a binding whose view has been
    // destroyed.
    viewModel.likePagesState.observe(viewLifecycleOwner) { state ->
      renderState(state.likePages)
    }

    binding.reloadButton1.setOnClickListener {
      reload()
    }

    return binding.root

    }


  override fun onResume() {
    super.onResume()


    val likes = viewModel.likePagesState.value?.likePages?.data

    // A null or empty page list triggers a request, for example on first show or after an empty
    // result.
    if (likes == null || likes.isEmpty()) {
      reload()
    }

    dialog
            ?.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            ?.let { bottomSheet ->
              val behavior = BottomSheetBehavior.from(bottomSheet)
              // Only the expanded case is restored; otherwise the behavior keeps its current
              // state.
              if (expanded) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
              }
            }

  }



  private fun loadNextPageIfAtEnd() {
    val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager

            ?: return

    // With 20 items, a last visible position of 18 returns, while 19 continues. With 0 items, -1
    // is not less than -1, so an empty list also continues.
    if (layoutManager.findLastVisibleItemPosition() < layoutManager.itemCount - 1) {
      return
    }

    val likePages = viewModel.likePagesState.value


    // This prevents stacking a second request while one is in flight.
    if (likePages?.isLoading == true) {
      return
    }

    val pagesLikes = likePages?.likePages?.data

    // Stops once hasAllUniqueUsers reports the data complete; null data falls through and requests
    // again.
    if(pagesLikes?.hasAllUniqueUsers() == true) {
      return
    }

    viewModel.likeFootprint(
            footprint.id
    )


  }

  private fun onLoading() {
    // The spinner appears only while no page has arrived; later pages load with the current list
    // left visible.
    val firstPageLoading = viewModel.likePagesState.value?.likePages?.data.isNullOrEmpty()
    if (!firstPageLoading) {
      return
    }
    setVisible(binding.progressBar, true)
    setVisible(binding.reloadButton1, false)
  }


  private fun render(likes: Any?) {
    // The cast is unchecked, so data that is not a list fails here with a ClassCastException.
    @Suppress("UNCHECKED_CAST")
    likes as List<LikePageModel>
    adapter.setLikes(likes.flattenUniqueUsers())

    setVisible(binding.progressBar, false)
    setVisible(binding.reloadButton1, false)


    // An empty result shows the no-connection footer only when the device is offline.
    if (likes.isEmpty()) {
      setVisible(binding.footerNoConnection, !NetworkUtils.isConnected(requireContext()))
    } else {
      setVisible(binding.footerNoConnection, false)
    }
  }

  private fun renderState(state: Resource<*>) {
    when (state) {
      is Resource.Success<*> -> render(state.data)
      is Resource.Loading<*> -> onLoading()
      is Resource.Empty<*> -> {
        // Empty clears the list instead of keeping earlier rows.
        adapter.setLikes(emptyList())
        setVisible(binding.progressBar, false)
        setVisible(binding.reloadButton1, false)
      }
      is Resource.Error -> {
        setVisible(binding.progressBar, false)
        // Errors are the only state that shows the reload button.
        setVisible(binding.reloadButton1, true)
        showError(state)
      }
    }
  }

  private fun showError(resource: Resource.Error<*>) {
    val connected = NetworkUtils.isConnected(requireContext())
    val rootView = dialog?.window?.decorView
    // When connected, the specific error is shown; when offline, a generic error is shown, both
    // anchored on the dialog's window.
    if (connected) {
      snackbarHelper.showError(resource.error, rootView)
    } else {
      val snackbarHelper = SnackbarHelper(requireActivity() as MainActivity)
      snackbarHelper.showGenericErrorIn(rootView)
    }
  }

  /**
   * Runs from the reload button and from onResume when there is no data; it passes the current
   * footprint id to unlikeFootprint.
   */
  private fun reload() {
    viewModel.unlikeFootprint(footprint.id)

  }

  fun showFor(footprint: Footprint, manager: FragmentManager, tag: String?) {

    val args = LikesSharedArgs(footprint)
    // The args are shared with the view model through a Koin scope keyed by the args id
    val scope = GlobalContext.get().getOrCreateScope(args.getId(), likesScope)
    scope.get<FootprintViewModelFactory> {
      parametersOf(args.getId())
    }.setArgs(args)

    // Only the id goes into the bundle; the footprint itself travels through the scope.
    val bundle = Bundle()
    bundle.putString(NAV_ARGS_ID, args.getId())
    arguments = bundle

    // Called last, so arguments are set before the fragment is created.
    show(manager, tag)

  }

  companion object {

    private const val NAV_ARGS_ID = "nav_args_id"

    private const val SHARED_PREF_COMMENTS_RECEIVED = "com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED"

  }

  override fun sendMessage(user: UserModel) {
    // sender is always non-null once initialised, so the chat is opened with the user mapped by
    // UserInfoMapper.
    sender?.openDirectChat(UserInfoMapper().toUserInfo(user))

  }

  override fun confirmUnfollow(user: UserModel) {
    val alertDialog = AlertDialog.Builder(requireContext()).create()
    // A pending request picks the cancel text, and any other state picks the unfollow text; the
    // user's name is the format argument.
    alertDialog.setMessage(requireContext().getString(if(user.followingState == FollowState.PENDING) R.string.cancel_follow_request
      else R.string.want_to_unfollow,user.name))
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, requireContext().getString(R.string.yes),
            { dialog, which ->
              dialog.dismiss()
              // If followingState is null, the positive button only closes the dialog. Otherwise
              // its code is passed on as the state to fall back to on failure.
              user.followingState?.let {
                changeFollowState(user.userId, it.code, arrayOf(ZenvaLioContentProvider.LIKES_URI))
              }

            })

    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, requireContext().getString(R.string.no),
            { dialog, which ->
              dialog.dismiss()
            })
    // AlertDialog buttons exist only once shown, so styling happens in the show listener.
    alertDialog.setOnShowListener {
      val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
      button.setTypeface(button.typeface, Typeface.BOLD)
      button.background = ContextCompat.getDrawable(requireContext(), R.drawable.textview_round_corner)
    }
    alertDialog.show()
  }
  /**
   * Only success changes the view model, which sets NOT_FOLLOWING; errors are ignored and leave
   * the displayed state as it was.
   */
  fun changeFollowState(userId: String, followingStateOnFail: Int, uriToNotifyChange: Array<Uri>) {
    apiService.unfollowUserWithCallback(userId, followingStateOnFail,uriToNotifyChange,object : JsonResponseCallback {
      override fun onSuccess(response: JSONObject?) {
        viewModel.updateFollowState(userId, FollowState.NOT_FOLLOWING)
      }

      override fun onError(message: String?) {
      }
    })

  }

  override fun sendFollowRequest(userId: String, uriToNotifyChange: Array<Uri>) {
    apiService.followUserWithCallback(userId, uriToNotifyChange,object : JsonResponseCallback {
      override fun onSuccess(response: JSONObject?) {
        // A null response counts as true; "confirmed" is read as the API's follow result reads it
        // (a number, or else a boolean).
        val requiresConfirmation = response?.let { runCatching { it.getInt("confirmed") > 0 }.getOrElse { _ -> it.optBoolean("confirmed") } } ?: true
        // For example, {"confirmed":1} gives FOLLOWING and {"confirmed":0} gives PENDING. For
        // {"confirmed":true}, getInt throws, so optBoolean returns true and the result is
        // FOLLOWING.
        viewModel.updateFollowState(userId, if(requiresConfirmation) FollowState.FOLLOWING else FollowState.PENDING)
      }

      // A failed request leaves the view model's follow state unchanged.
      override fun onError(message: String?) {
      }
    })
  }

  override fun dismissSnackbar() {
    val rootView = dialog?.window?.decorView
    snackbarHelper.showGenericErrorIn(
            rootView
    )
  }
}
