/*
 * Shows a trip's photos in a grid with pull-to-refresh, driven by TripPhotosViewModel and
 * TripPhotosLoaderManager. onCreate builds the loader manager, onCreateView starts it, wires the
 * app bar, adapter and refresh listener, and begins collecting photosState. Each emitted state
 * either fills the adapter and shows the grid, or clears it and shows an empty or offline view.
 * Request callbacks for type 155 move the load state to ERROR or LOADED. Grid scroll position is
 * saved in the instance bundle and captured into the view model on stop, then restored in
 * onViewCreated.
 */
package com.zenvalio.app.tripPhotos

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.app.imageGallery.ImageGalleryDataHolder
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.view.ListStateHelper
import com.zenvalio.widget.ZenvaLioSwipeRefreshLayout
import databinding.FragmentTripPhotosBinding
import trips.LoadState
import trips.PhotoGridAdapter
import trips.TripPhotosArgs
import refresh.SwipeRefreshHelper
import kotlinx.coroutines.launch

class TripPhotosFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
  ZenvaLioSwipeRefreshLayout.OnRefreshListener {
  private lateinit var binding: FragmentTripPhotosBinding

  override val analyticsScreenID = "trip/photos"
  private var adapter: PhotoGridAdapter? = null
  private lateinit var swipeRefreshHelper: SwipeRefreshHelper
  private lateinit var tripPhotosLoaderManager: TripPhotosLoaderManager
  override val viewModel: TripPhotosViewModel by viewModels()
  private val navArgs by navArgs<TripPhotosArgs>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val mainActivity = mainActivity

    val context = requireContext()
    val networkManager = networkManager

    // Built in onCreate so it exists before onCreateView calls start(); its refresh callback feeds
    // updateRefreshState with the forced flag.
    tripPhotosLoaderManager = TripPhotosLoaderManager(
      mainActivity = mainActivity,
      context = context,
      networkManager = networkManager,
      viewModel = viewModel,
      mapId = navArgs.id,
      onRefresh = { isForced ->
        updateRefreshState(isForced)
      }
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentTripPhotosBinding.inflate(inflater, container, false)

    // Relies on tripPhotosLoaderManager from onCreate; the lateinit field would throw if the order
    // changed.
    tripPhotosLoaderManager.start()

    viewModel.bind(
      configurator = AppBarConfigurator(
        activity = mainActivity,
        appBarLayout = binding.appBar.appBarLayout
      )
    ).configure(
      title = navArgs.name,
      showSubtitle = false
    )
    swipeRefreshHelper = SwipeRefreshHelper(binding.swipeRefresh)

    setupAdapter()

    binding.swipeRefresh.setOnRefreshListener(this)

    observeTripPhotos()

    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The view model's saved state is applied first and the instance bundle second, so when both
    // exist the bundle's position wins.
    viewModel.bundle?.let {
      binding.grid.onRestoreInstanceState(it.state)
    }

    savedInstanceState?.getParcelable<Parcelable>(analyticsScreenID)?.let {
      binding.grid.onRestoreInstanceState(it)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // The view may never have been inflated when this runs, and reading an unset lateinit binding
    // would throw.
    if (::binding.isInitialized) {
      outState.putParcelable(analyticsScreenID, binding.grid.onSaveInstanceState())
    }
  }

  override fun onStop() {
    super.onStop()

    if (::binding.isInitialized) {
      viewModel.listState = ListStateHelper.capture(binding.grid)
    }
  }

  override fun isGridScrolledFromTop(): Boolean {
    val gridView = binding.grid
    // An empty grid counts as at the top; otherwise it is scrolled when the first visible item is
    // past 0 or the first child's top sits above the top padding.
    return gridView.childCount > 0 &&
      (gridView.firstVisiblePosition > 0 || gridView.getChildAt(0).top < gridView.paddingTop)
  }

  // Pull to refresh.
  override fun onRefresh() {
    tripPhotosLoaderManager.refresh(true)
  }

  override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
    when (requestType) {
      155 -> {
        // Only the error path stops the spinner here; on success the photosState collector stops
        // it.
        binding.swipeRefresh.isRefreshing = false
        viewModel.updateLoadState(LoadState.ERROR)
      }
    }
  }

  override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
    when (requestType) {
      155 -> {
        viewModel.updateLoadState(LoadState.LOADED)
      }
      else -> super.onRequestSuccess(requestType, metaData)
    }
  }

  private fun createMapInfo() = Map().apply {
    id = navArgs.id
    name = navArgs.name
  }

  private fun createUserInfo() = UserInfo().apply { userId = navArgs.userId }

  private fun hideGrid() {
    binding.grid.visibility = View.GONE
    showEmptyView()
  }

  private fun showGrid() {
    binding.grid.visibility = View.VISIBLE
    hideEmptyViews()
  }

  private fun hideEmptyViews() {
    binding.offlineView.visibility = View.GONE
    binding.emptyView.visibility = View.GONE
  }

  private fun setupAdapter() {
    val photos = emptyList<ImageMetaData>()
    adapter = PhotoGridAdapter(
      requireContext(),
      R.layout.footprint_card_small,
      photos,
      navArgs.id
    ) { footprint, photo ->
      navigationService.showPhoto(footprint, false, photo.filename, -1)
    }
    binding.grid.adapter = adapter
    binding.grid.setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
      // Header rows occupy a full row of columns each.
      val headerOffset = binding.grid.headerViewCount * binding.grid.numColumns
      // Example: 1 header row and 3 columns give an offset of 3, so tapping position 5 opens
      // gallery index 2; taps inside header rows clamp to 0.
      openGallery((position - headerOffset).coerceAtLeast(0))
    }
  }

  private fun openGallery(position: Int) {
    // Copies the current photo list into the shared holder before navigating, so gallery positions
    // match the grid order.
    ImageGalleryDataHolder.getInstance().save(
      ArrayList(viewModel.photosState.value!!.photos)
    )

    navigationService.showGallery(createMapInfo(), createUserInfo(), position, true)
  }

  private fun observeTripPhotos() {
    viewLifecycleOwner.lifecycleScope.launch {
      viewModel.photosState.collect {
        // Every emission, with or without photos, ends the refresh spinner.
        binding.swipeRefresh.isRefreshing = false
        if (it != null) {
          adapter?.photos = it.photos
          showGrid()
        } else {
          adapter?.clearPhotos()
          hideGrid()
        }
      }
    }
  }

  private fun showEmptyView() {
    hideEmptyViews()

    // While loading, both empty views stay hidden so neither the empty nor the offline message
    // flashes before data arrives.
    if (viewModel.loadState.value == LoadState.LOADING) {
      return
    }

    // Connectivity picks which message shows: the offline view when disconnected, the plain empty
    // view otherwise.
    val isConnected = ConnectivityUtils.isConnected(requireContext())
    val emptyView = if (isConnected) binding.emptyView else binding.offlineView
    emptyView.visibility = View.VISIBLE
  }

  private fun updateRefreshState(isRefreshing: Boolean) {
    val isConnected = ConnectivityUtils.isConnected(requireContext())
    // When connected the spinner is only turned on for forced refreshes; offline, a message is
    // shown, the load state becomes ERROR and the spinner is stopped.
    if (isConnected) {
      if (isRefreshing) {
        binding.swipeRefresh.isRefreshing = true
      }
    } else {
      messageDisplayer.show()
      viewModel.updateLoadState(LoadState.ERROR)
      binding.swipeRefresh.isRefreshing = false
    }
  }

  companion object {
    // Shared preferences key of the last photos request for a trip.
    @JvmStatic
    fun buildSharedPrefKey(mapId: String): String =
      "com.zenvalio.app.lanreNix.LanreNixView.SHARED_PREF_LAST_REQUEST/" + mapId
  }
}
