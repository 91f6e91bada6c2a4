/*
 * Fetches the device's current location for a map screen and hands it to the view model, asking
 * for location permissions first when needed. requestCurrentLocation checks both permissions. If
 * either is missing, it launches the permission request, whose callback checks again and then
 * either calls requestCurrentLocation once more or reports failure. A received location moves the
 * map through the view model. A null location, a refused permission or a failed lookup each show a
 * snackbar that offers the app settings, set the view model state to error and stop loading.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.startActivity
import androidx.fragment.app.Fragment
import app.places.PlacesMapViewModel
import app.ui.binding.SearchScreenBinding
import com.zenvalio.core.util.SnackbarFactory
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.time.Duration.Companion.minutes

class LocationFetcher(
    fragment: Fragment,
    private val binding: SearchScreenBinding,
    private val viewModel: PlacesMapViewModel
) : LocationRequester {

    /**
     * requireContext throws if the fragment is not attached when this object is built.
     */
    private val context: Context = fragment.requireContext()

    /**
     * Lazy, so the client is only created on the first request made with permission granted.
     */
    private val locationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Registration happens in the constructor, and AndroidX expects it before the fragment is
     * created, so build this object early in the fragment's lifecycle. The callback ignores the
     * per-permission result map and checks both permissions again.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { _ ->
            handlePermissionResult(hasLocationPermission())
        }

    fun hasLocationPermission(): Boolean {
        val fine: Int = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        val coarse: Int = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Both must be granted, so a coarse-only grant counts as refused and leads to the denial
        // path.
        return fine == PackageManager.PERMISSION_GRANTED &&
                coarse == PackageManager.PERMISSION_GRANTED
    }

    override fun requestCurrentLocation() {
        if (!hasLocationPermission()) {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        // Asks for a fine-granularity fix at balanced power priority. 10 minutes gives 600000 ms
        // as the limit on how long the request stays active.
        val request = CurrentLocationRequest
            .Builder()
            .setGranularity(Granularity.GRANULARITY_FINE)
            .setDurationMillis(10.minutes.inWholeMilliseconds)
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .build()

        // With a null cancellation token the request cannot be cancelled from here. Success may
        // still deliver a null location, which handleLocation treats as a failure.
        locationClient.getCurrentLocation(request, null)
            .addOnSuccessListener { location -> onLocationReceived(location) }
            .addOnFailureListener { exception -> handleLocationError(exception) }
    }

    private fun onLocationReceived(location: Location?) {
        getLocationCallback().invoke(location)
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            requestCurrentLocation()
        } else {
            // The same three failure steps also run in handleLocation and handleLocationError.
            showPermissionDeniedMessage()
            viewModel.applyStateDefaults(isError = true)
            viewModel.setLoading(false)
        }
    }

    private fun handleLocation(location: Location?) {
        if (location != null) {
            viewModel.moveToUserLocation(location)
        } else {
            showPermissionDeniedMessage()
            viewModel.applyStateDefaults(isError = true)
            viewModel.setLoading(false)
        }
    }

    private fun handleLocationError(it: Exception) {
        showPermissionDeniedMessage()
        viewModel.applyStateDefaults(isError = true)
        viewModel.setLoading(false)
    }

    private fun showPermissionDeniedMessage() {
        // All failure paths show this permission-denied text. Its action opens the app's system
        // settings page, where permissions can be granted by hand.
        SnackbarFactory.makeSnackbar(
            context,
            0,
            binding.root,
            context.getString(R.string.places_permission_denied),
            0
        ).setAction(
            context.getString(R.string.places_open_app_settings)
        ) { view -> openAppSettings(view) }.show()
    }

    /**
     * Returns a reference bound to handleLocation, which is how onLocationReceived reaches it.
     */
    private fun getLocationCallback(): (Location?) -> Unit {
        return ::handleLocation
    }

    private fun openAppSettings(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the settings screen at this app's own details page.
            data = Uri.fromParts("package", context.packageName, null)
        }

        startActivity(context, intent, null)
    }
}
