/*
 * Tracks the device location for the footprint editor. initLocationClient must run first; then
 * refreshLocation checks manual mode and fine-location permission, starts high-accuracy updates
 * and picks which status banner to show. A one-shot last known fix fills cachedLocation, while
 * live fixes from LocationUpdateCallback fill location and move the map. Updates stop once a fix
 * is under 10 metres accurate or manual mode is on. saveFootprintLocation passes the best known
 * coordinates and the selected trip's map to the edit-location screen.
 */
package app.footprint.edit

import android.database.CursorIndexOutOfBoundsException
import android.location.Location
import android.os.Looper
import androidx.preference.PreferenceManager
import app.footprint5.FootprintViewModel
import app.ui.binding.NewEditFootprintBinding
import app.ui.footprint.OptionItem
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import editlocation.EditLocationNavArgs
import app.common.Optional

class EditFootprintLocation(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding,
    private val locationDialog: () -> Unit
) {

    /**
     * Stays null until initLocationClient runs, and every use dereferences it with !!, so that
     * call must come first.
     */
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Non-null exactly while an update subscription is registered; startLocationUpdates treats it
     * as a guard and stopLocationUpdates clears it.
     */
    private var locationUpdateCallback: LocationCallback? = null

    /**
     * Returns the map of the spinner's selected option only when that option is a TripOption. It
     * returns null for any other option, a missing adapter, or a CursorIndexOutOfBoundsException
     * during the lookup.
     */
    private fun getSelectedMap(): Map? {
        try {
            (fragment.tripTypeAdapter?.getOptionAt(
                binding.footprintSpinner.getSelectedItemPosition()
            ) as? OptionItem.TripOption)?.let {
                return it.value.map
            }
        } catch (e: CursorIndexOutOfBoundsException) {
        }
        return null
    }

    /**
     * Launches the fine-location request only while the stored preference reads true, which is its
     * default, and shows the location-off banner in either case.
     */
    private fun requestLocationPermission() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
        if (prefs.getBoolean(
                "com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION",
                true
            )
        ) {
            fragment.permissionsController.launchFineLocationPermission()
        }

        showLocationOffUI()
    }

    private fun checkLocationSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())

        // With GPS off, the off banner appears only when there is no cached fix. The reminder
        // dialog is offered while the reminded preference reads false, which is its default.
        if (LocationUtil.isGpsDisabled(fragment.requireContext())) {
            if (viewModel.footprintState.cachedLocation == null) showLocationOffUI()

            val wasDialogShown = prefs.getBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false)
            if (!wasDialogShown) {
                locationDialog()
            }
        } else {
            // With GPS on, the waiting banner appears only when neither a live nor a cached fix is
            // known; otherwise the banners are left as they are.
            if (viewModel.footprintState.cachedLocation == null && viewModel.footprintState.location == null) {
                showWaitingForLocation()
            }
        }
    }

    private fun fetchLastLocation() {
        if (fragment.permissionsController.hasFineLocationPermission()) {
            // The last known fix arrives asynchronously through the success listener below;
            // nothing is requested without fine-location permission.
            val locationTask: Task<Location> = locationClient!!.lastLocation
            // A null result, meaning no cached fix, is ignored. A cached fix fills cachedLocation,
            // not location.
            locationTask.addOnSuccessListener { location ->
                if (location != null) {
                    fragment.appBarProvider.updateFootprint(cachedLocation = Optional.of(location))
                    fragment.mapviewController.updateLocation(location)
                }
            }
        }
    }


    /**
     * Reads state from the fragment's appBarProvider and hands stopping back to the owning
     * EditFootprintLocation, so that object's callback field is cleared as well.
     */
    class LocationUpdateCallback(
        private val fragment: NewEditFootprintFragment,
        private val footprintLocation: EditFootprintLocation
    ) :
        LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Once the location has been set by hand, incoming fixes are discarded and the
            // subscription is ended.
            if (fragment.appBarProvider.footprintState.isManualLocation) {
                footprintLocation.stopLocationUpdates()
                return
            }

            val location = locationResult.lastLocation

            if (location != null) {
                // A fix under 10 metres ends updates but is still stored and shown below. For
                // example, accuracy 8.5 stops updates, while 10.0 keeps them running.
                if (location.accuracy < 10) {
                    footprintLocation.stopLocationUpdates()
                }
                fragment.appBarProvider.updateFootprint(
                    location = Optional.of(location)
                )
                fragment.mapviewController.updateLocation(location)
            }
        }
    }

    /**
     * Sets both the live and the cached fix to empty, so checkLocationSettings treats the location
     * as unknown again.
     */
    fun clearLocationFlags() {
        viewModel.updateFootprint(
            cachedLocation = Optional.ofNullable(null),
            location = Optional.ofNullable(null)
        )
    }

    fun saveFootprintLocation() {
        // Prefers location and falls back to cachedLocation. If both are null, lat and lng are
        // null.
        val location =
            if (fragment.appBarProvider.footprintState.location == null) {
                fragment.appBarProvider.footprintState.cachedLocation
            } else {
                fragment.appBarProvider.footprintState.location
            }
        // Coordinates stay null when no fix is known. The trip map comes from the spinner
        // selection and may also be null.
        val args = EditLocationNavArgs.EditLocationSharedArgs(
            isManualLocation = fragment.appBarProvider.footprintState.isManualLocation,
            locationLatitude = location?.latitude,
            locationLongitude = location?.longitude,
            trip = getSelectedMap(),
        )
        fragment.navigator.navigateToEditLocation(
            location = args,
            launcher = fragment.getSelectedMedia()
        )
    }

    /**
     * Uses requireActivity, so it has to be called while the fragment is attached to an activity.
     */
    fun initLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(fragment.requireActivity())
    }

    /**
     * These three banner methods toggle the waiting and location-off views, and after any of them
     * at most one of the two is visible.
     */
    private fun showWaitingForLocation() {
        setVisible(binding.waitingForLocation, true)
        setVisible(binding.locationTurnedOff, false)
    }

    fun showLocationOffUI() {
        setVisible(binding.waitingForLocation, false)
        setVisible(binding.locationTurnedOff, true)
    }

    /**
     * Does nothing when no subscription is registered; otherwise it unregisters the callback and
     * clears the field.
     */
    fun stopLocationUpdates() {
        if (locationUpdateCallback != null) {
            locationClient!!.removeLocationUpdates(locationUpdateCallback!!)
            locationUpdateCallback = null
        }
    }

    fun hideLocationStatus() {
        setVisible(binding.waitingForLocation, false)
        setVisible(binding.locationTurnedOff, false)
    }

    fun startLocationUpdates() {
        if (!fragment.permissionsController.hasFineLocationPermission()) return


        // Together with the permission check, this early return means that repeated refreshes
        // never register a second callback.
        if (locationUpdateCallback != null) {
            return
        }

        // The last known fix is requested first, so a cached position can appear before the first
        // live update.
        fetchLastLocation()
        stopLocationUpdates()
        locationUpdateCallback = LocationUpdateCallback(fragment, this)
        // Asks for fine, high-accuracy updates every 5 seconds (5000 ms). The first fix may wait
        // for an accurate reading, and an initial fix older than 2 minutes (120000 ms) is not
        // delivered.
        val request =
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5 * 1000.toLong())
                .setGranularity(Granularity.GRANULARITY_FINE)
                .setWaitForAccurateLocation(true)
                .setMaxUpdateAgeMillis(2 * 60 * 1000.toLong())
                .build()
        // Results are delivered on the main looper, so the view and map updates in
        // LocationUpdateCallback run on the main thread.
        locationClient!!.requestLocationUpdates(
            request,
            locationUpdateCallback!!, Looper.getMainLooper()
        )
    }

    /**
     * In manual mode nothing happens. Without permission the permission request and the off banner
     * replace any updates.
     */
    fun refreshLocation() {
        if (viewModel.footprintState.isManualLocation) return

        if (!fragment.permissionsController.hasFineLocationPermission()){
            requestLocationPermission()
            return
        }

        startLocationUpdates()


         // With no live fix yet, the GPS setting decides between the off and waiting banners. Once
         // a live fix exists, both banners are hidden.
         if (viewModel.footprintState.location == null) {
             checkLocationSettings()
         }else{
             hideLocationStatus()
         }
    }
}
