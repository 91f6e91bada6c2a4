/*
 * Screen whose buttons either ask for a location (auto-detect, or from a photo) or open a
 * find-on-map or manual-location screen seeded with the current coordinates. Koin builds
 * mapViewModel from the navigation argument's location data, and the same object serves as the app
 * bar provider; currentState casts what it holds. Every location request ends in
 * sendLocationRequest, which publishes a fragment result under key "301" with two boolean flags
 * and then asks the navigator to refresh. The map and manual screens report back under key "101",
 * and their bundle is sent back out through that same path.
 */
package com.zenvalio.features.editLocation

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.zenvalio.R
import com.zenvalio.core.util.setClickAction
import app.ui.binding.ThreeButtonBinding
import editlocation.EditLocationArgsHelper
import editlocation.EditLocationNavArgs
import app.pribedor.PribeDorArgs
import app.ui.fragments.BaseFragment
import icons.NavIconConfig
import editlocation.EditLocationFragmentArgs
import app.manuallocation.ManualLocationNavArgsFactory
import app.navigation.ResultListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class EditLocationFragment : BaseFragment(true) {

    private lateinit var binding: ThreeButtonBinding

    private val args: EditLocationFragmentArgs by navArgs()

    /**
     * Built by Koin with args.locationData as its parameter, so it needs the navigation arguments
     * to be present when first read.
     */
    private val mapViewModel: EditLocationArgsHelper by viewModel { parametersOf(args.locationData) }

    /** The arguments the screen was opened with. */
    private val currentState: EditLocationNavArgs.EditLocationSharedArgs
        get() = mapViewModel.getViewModel() as EditLocationNavArgs.EditLocationSharedArgs

    override val appBarProvider: EditLocationArgsHelper
        get() = mapViewModel

    /**
     * Both preference writes are applied before the request goes out: the reminded flag is reset
     * to false and the permission-request flag is set to true.
     */
    private fun autoDetectLocation() {
        val prefsManager = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefsManager
                .edit()
                .putBoolean(
                        "com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED",
                        false)
                .apply()
        prefsManager
                .edit()
                .putBoolean(
                        "com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION",
                        true)
                .apply()
        sendLocationRequest(shouldAskForLocationPermission = true)
    }

    private fun refreshLocation() {
        navigator.refresh()
    }

    /**
     * Both flags are always written, so an incoming bundle's own values under these keys are
     * replaced. For example, a result from the map screen forwarded with the defaults leaves both
     * flags false.
     */
    private fun sendLocationRequest(
            extraBundle: Bundle? = null,
            openPhotoLocationPopup: Boolean = false,
            shouldAskForLocationPermission: Boolean = false
    ) {
        // A bundle passed in is changed in place rather than copied, and then sent on as the
        // result.
        val bundle: Bundle = extraBundle ?: bundleOf()
        bundle.apply {
            putBoolean(
                    "com.zenvalio.location.EXTRA_OPEN_PHOTO_LOCATION_POPUP",
                    openPhotoLocationPopup)
        }
        bundle.apply {
            putBoolean(
                    "com.zenvalio.location.EXTRA_AUTO_DETECT_LOCATION_REQUEST",
                    shouldAskForLocationPermission)
        }

        setFragmentResult(
                "301",
                bundle)

        // The refresh runs only after the result is set under "301".
        refreshLocation()
    }

    /**
     * A fresh listener for each navigation call; results under key "101" go to onFragmentResult.
     */
    private fun createFragmentResultRequest(): ResultListener {
        return ResultListener("101", ::onFragmentResult)
    }

    /**
     * Copies the coordinates, trip and manual flag from currentState so the find-on-map screen
     * opens at the same place.
     */
    private fun buildLocationData(): PribeDorArgs.FindOnMapSharedArgs {
        val locationLongitude = currentState.locationLongitude
        val locationLatitude = currentState.locationLatitude
        val trip = currentState.trip
        val isManualLocation = currentState.isManualLocation
        return PribeDorArgs.FindOnMapSharedArgs(
                locationLongitude,
                locationLatitude,
                isManualLocation,
                trip
        )
    }

    /**
     * Forwards the returned bundle unchanged except for the two flags, which are reset to false.
     */
    private fun onFragmentResult(requestKey: String, bundle: Bundle) =
            sendLocationRequest(bundle)

    private fun photoLocation() {
        sendLocationRequest(openPhotoLocationPopup = true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = ThreeButtonBinding.inflate(inflater)
        setupAppBar()
        setupClickListeners()
        return binding.root
    }

    private fun setupClickListeners() {
        binding.buttonLocationEditAutoDetect.setClickAction(::autoDetectLocation)
        binding.buttonLocationPhoto.setClickAction(::photoLocation)
        // The body row opens the map screen; the cancel button below opens manual entry instead,
        // and both report back through the same "101" listener.
        binding.bodyRow.setOnClickListener {
            navigator.navigateToFindOnMap(
                    argsData = buildLocationData(),
                    onResult = createFragmentResultRequest()
            )
        }
        binding.cancelButton.setOnClickListener {
            // A missing coordinate is passed on as null.
            navigator.navigateToManualLocation(
                    argsData = ManualLocationNavArgsFactory.ManualLocationSharedArgs(
                            currentState.locationLongitude,
                            currentState.locationLatitude
                    ),
                    onResult = createFragmentResultRequest()
            )
        }
    }

    /**
     * The helper is combined with the view model's configurator, and the edit icon and title are
     * then applied to the merged result.
     */
    private fun setupAppBar() {
        mapViewModel.mergeAppBarConfigurator(
                ActionBarHelper(mainActivity, binding.includedHeader.appBar)
        ).apply {
            val title = getString(
                    R.string.include_location_title
            )
            applyConfigDefaults(
                    config = NavIconConfig(
                            iconRes = R.drawable.icon_edit
                    ),
                    title = title,
                    false
            )
        }
    }

    companion object
}
