/*
 * Shows an account map inside a fragment, driven by an AccountMapViewModel owned by the parent
 * fragment. onCreateView builds a MapScreenController, adds its map view to the container and
 * observes coordinate results; the bottom-sheet and selected-tab observers are posted to start
 * later. Coordinate results are debounced through a main-thread handler, and a tab change reloads
 * the last coordinates and may resume the map. A bottom-sheet value rescales the camera's bottom
 * padding, and the camera state is written back to the view model when the view is destroyed.
 */
package app.map3

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import app.api.Resource
import app.maps.model.MapCoordinatesModel
import app.navigation.MainNavigator
import app.ui.binding.FrameBinding
import com.zenvalio.core.util.getDimensionPixels
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.account.AccountNavArgs
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AccountMapFragment : Fragment() {

    private lateinit var accountMapManager: MapScreenController
    private lateinit var binding: FrameBinding

    /**
     * Scoped to the parent fragment so it is shared with that fragment's other children; the id
     * argument must be set, as newInstance does, or the !! throws.
     */
    private val viewModel: AccountMapViewModel by viewModel(
        ownerProducer = { requireParentFragment() }
    ) {
        parametersOf(requireArguments().getString(ARG_ID)!!)
    }

    private val mapDependenciesValue get() = mapDependencies
    private val mapDependencies by lazy { MainNavigator(this) }

    /**
     * Compared by identity, so an equal but distinct tab instance still counts as a new selection.
     */
    private var lastAccount: AccountBottomTab? = null

    /**
     * One handler for every scheduled load, so clearing it cancels whichever load is still
     * pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object Factory {
        private const val ARG_ID = "arg_id"

        fun newInstance(navArgs: AccountNavArgs): AccountMapFragment {
            val fragment = AccountMapFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_ID, navArgs.navArg)
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FrameBinding.inflate(inflater)
        setUpMapManager()
        // Posted so these observers attach after work already queued on the container, not during
        // inflation.
        binding.container.post { startObservers() }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Depends on accountMapManager having been created in onCreateView.
        viewModel.updateMapState(
            cameraState = accountMapManager.mapCameraStateOf()
        )
    }

    override fun onResume() {
        super.onResume()
        accountMapManager.destroyMap()
    }

    override fun onStop() {
        super.onStop()
        accountMapManager.pauseMap()
    }

    private fun setUpMapManager() {
        accountMapManager = MapScreenController(
            viewModel = viewModel,
            fragment = this,
            navigationService = mapDependenciesValue
        ).apply {
            initialize()
            setupMap()
            binding.container.addView(getMapView())
        }
        observeAccountResult()
    }

    private fun startObservers() {
        observeBottomSheetHeight()
        observeSelectedAccount()
    }

    private fun observeBottomSheetHeight() {
        viewModel.profileScoreLiveData.observe(viewLifecycleOwner, ::handleBottomSheetHeight)
    }

    private fun handleBottomSheetHeight(trigger: Float?) {
        // Null values are ignored and leave the camera padding unchanged.
        trigger?.let(::updateCameraPadding) ?: return
    }

    private fun observeSelectedAccount() {
        viewModel.profileTabLiveData.observe(viewLifecycleOwner, ::handleSelectedAccount)
    }

    private fun handleSelectedAccount(account: AccountBottomTab?) {
        // Without loaded coordinates the tab change is dropped, and lastAccount is not updated.
        val coords = viewModel.resourceStateLiveData.value?.data
        if (isFragmentActive() && coords != null) {
            val isExpanded = viewModel.profileView.value!!.isExpanded
            // The map is resumed only for a new non-null tab while the profile view is expanded;
            // coordinates reload in every case that passes the check above.
            if (account != null && account !== lastAccount) {
                if (viewModel.profileView.value!!.isExpanded) {
                    accountMapManager.resumeMap()
                }
            }
            accountMapManager.loadMapCoordinates(coords)
            lastAccount = account
        }
    }

    fun refreshAccountMap() {
        accountMapManager.resumeMap()
    }

    private fun observeAccountResult() {
        viewModel.resourceStateLiveData.observe(viewLifecycleOwner, ::handleAccountResult)
    }

    private fun handleAccountResult(result: Resource<MapCoordinatesModel>) {
        result.data?.let { coordinates ->
            scheduleAccountUpdate(coordinates)
        }
    }

    private fun scheduleAccountUpdate(coordinates: MapCoordinatesModel) {
        lifecycleScope.launch {
            // Dropping pending loads collapses a burst of results: results at 0 ms and 100 ms give
            // a single load of the second at 250 ms.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({
                // The fragment may have gone inactive during the 150 ms delay.
                if (!this@AccountMapFragment.isFragmentActive()) return@postDelayed
                accountMapManager.loadMapCoordinates(coordinates)
            }, 150)
        }

    }

    /**
     * Interpolates the bottom padding between the default and the free space above the sheet: with
     * default 32, container height 2000 and sheet bottom 1200, a value of 0 gives 32, 0.5 gives
     * 416 and 1 gives 800. The top padding is the system-bar inset (0 without insets), while the
     * left, right and zoom values are kept from the current camera.
     */
    private fun updateCameraPadding(relativeBottomSheetHeight: Float) {
        val camera = accountMapManager.cameraPositionOf()
        val zoom = camera.zoom
        // Uses the sheet's bottom edge found through the activity, not its height.
        val bSheetHeight = requireActivity().findViewById<View>(R.id.map_bottom_sheet).bottom
        val defaultPadding = requireContext().getDimensionPixels(R.dimen.default_map_padding)
        val adjustedPadding =
            defaultPadding + relativeBottomSheetHeight * (binding.container.height - defaultPadding - bSheetHeight)
        val topPadding = ViewCompat.getRootWindowInsets(binding.root)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())?.top ?: 0
        val leftPadding = camera.padding.left
        val rightPadding = camera.padding.right
        val padding = EdgeInsets(topPadding.toDouble(), leftPadding, adjustedPadding.toDouble(), rightPadding)
        val options = CameraOptions.Builder()
            .padding(padding)
            .zoom(zoom)
            .build()
        accountMapManager.setCameraOptions(options)
    }
}
