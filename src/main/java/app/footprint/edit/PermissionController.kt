package app.footprint.edit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.google.android.material.snackbar.Snackbar

/**
 * Handles all permission requests and UI feedback for the footprint map screen.
 *
 * Responsibilities:
 *  • Register ActivityResult launchers
 *  • Request camera + location permissions
 *  • Open app settings when needed
 *  • Show Snackbars to guide the user
 */
class PermissionController(
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding,
) {

    // Launcher: opens the app settings page
    private val settingsLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        // The result is not used.
    }

    /**
     * Request ACCESS_FINE_LOCATION permission, together with ACCESS_COARSE_LOCATION.
     *
     * Callback:
     *  - On success → notify the location controller
     *  - On denial → clear the stored request flag, prompt with Settings redirect
     *    and notify the location controller
     */
    private val fineLocationLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { _ ->
        if (hasFineLocationPermission()) {
            // All launchers are registered in property initializers. AndroidX requires
            // registerForActivityResult before the fragment is created, so this controller must be
            // built during fragment initialization.
            fragment.locationController.refreshLocation()
        } else {
            // The flag is reset before the user is sent elsewhere, so it is already false when the
            // denial is reported.
            clearLocationRequestFlag()
            showSnackbar(
                fragment.getString(R.string.location_permission_denied_message),
                dismissable = true
            ) { openAppSettings() }
            fragment.locationController.showLocationOffUI()
        }
    }

    /**
     * Request CAMERA permission.
     *
     * Callback:
     *  - On success → stop loading after a short delay
     *  - On denial → prompt user to enable permission in Settings
     */
    private val cameraLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // hideLoading runs on the main thread 200 ms after the grant, not inside the
            // result callback.
            Handler(Looper.getMainLooper()).postDelayed({
                fragment.loaderController.hideLoading()
            }, 200)

        } else {
            // Permission denied → prompt user to enable permission in Settings
            showSnackbar(
                fragment.getString(R.string.need_camera_permission_message),
                dismissable = false
            ) { openAppSettings() }
        }
    }

    // Handle multiple permissions, then encourage user to allow access manually (via Settings) if denied
    private val multiplePermissionsLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.isEmpty() || permissions.values.all { it }) {
            // An empty result, as returned for an empty permission list, counts as granted; one
            // denied entry sends the whole request to the denied branch.
            fragment.mediaPicker.launchFilePicker()
        } else {
            showSnackbar(
                fragment.getString(R.string.need_location_permission_message),
                dismissable = false
            ) { openAppSettings() }
        }
    }

    // Multiple-permission request used by requestLocationPermissions
    private val locationPermissionsLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.isEmpty() || permissions.values.all { it }) {
            // Same rule as multiplePermissionsLauncher; only the granted handler differs.
            fragment.mediaPicker.launchImagePicker()
        } else {
            showSnackbar(
                fragment.getString(R.string.need_location_permission_message),
                dismissable = false
            ) { openAppSettings() }
        }
    }

    /**
     * Displays a snackbar prompting the user to open Settings.
     *
     * @param message Explanation text
     * @param dismissable When true, the snackbar stays until dismissed
     * @param onActionClick Invoked when "Settings" button tapped
     */
    private fun showSnackbar(
        message: String,
        dismissable: Boolean,
        onActionClick: () -> Unit,
    ) {
        // dismissable true gives LENGTH_INDEFINITE and false gives LENGTH_LONG.
        val snackbar = SnackbarFactory.makeSnackbar(
            fragment.requireContext(),
            0,
            binding.root.findViewById(R.id.map_layout),
            message,
            if (dismissable) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        )
        snackbar.setAction(R.string.settings) { onActionClick() }
        snackbar.show()
    }

    /** Clears persisted flag that user was asked for location permission. */
    private fun clearLocationRequestFlag() {
        // The key must match wherever the flag is read. apply() updates memory at once and writes
        // to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
            .edit()
            .putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", false)
            .apply()
    }

    // Opens Android system Settings page for this app
    private fun openAppSettings() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            // Builds a "package:" URI with this app's package name, which the details-settings
            // action needs to open this app's page.
            data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
        }
        settingsLauncher.launch(intent)
    }

    // INTERFACE ---------------------------------------------------------------

    fun requestMultiplePermissions(vararg permissions: String) {
        // An empty vararg yields an empty result map, which the callback treats as granted.
        multiplePermissionsLauncher.launch(permissions.toList().toTypedArray())
    }

    fun requestLocationPermissions(vararg permissions: String) {
        locationPermissionsLauncher.launch(permissions.toList().toTypedArray())
    }

    /**
     * Helper used to check permission state before proceeding with map/location tasks.
     */
    fun hasFineLocationPermission(): Boolean {
        // Checks fine location only; a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(
            fragment.requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** Launch camera permission request. */
    fun launchCameraPermission() {
        cameraLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * Launch ACCESS_FINE_LOCATION request, together with ACCESS_COARSE_LOCATION.
     */
    fun launchFineLocationPermission() {
        fineLocationLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}
