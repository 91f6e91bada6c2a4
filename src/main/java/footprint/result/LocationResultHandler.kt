/*
 * Handles request code 301 from the location screen. An OK result without an intent clears the
 * footprint location, and non-OK results do nothing. Otherwise three independent checks on the
 * extras run in order. They apply a picked coordinate with optional place text and date, show a
 * popup leading to the image picker, and re-detect the location, first requesting fine-location
 * permission when it is missing.
 */
package footprint.result

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.common.Optional
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.text.ParseException
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationResultHandler(
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding
) : FragmentResultHandler(fragment) {
    override val requestCode = 301
    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        // An OK result with no intent clears the location.
        if (data == null) {
            fragment.appBarProvider.updateFootprint(
                location = Optional.ofNullable(null)
            )
            return
        }

        // Only the latitude key is checked, so an absent longitude falls back to -1.0 in
        // launchLocationUpdate.
        if (data.hasExtra("com.zenvalio.location.LATITUDE")) {
            launchLocationUpdate(data)
        }
        // The branches are not exclusive: one intent carrying a coordinate and both flags runs all
        // three.
        if (data.getBooleanExtra(
                "com.zenvalio.location.EXTRA_OPEN_PHOTO_LOCATION_POPUP",
                false
            )
        ) {
            showLocationPopup()
        }
        if (data.getBooleanExtra(
                "com.zenvalio.location.EXTRA_AUTO_DETECT_LOCATION_REQUEST",
                false
            )
        ) {

            fragment.locationController.clearLocationFlags()
            if (fragment.permissionsController.hasFineLocationPermission()) {
                fragment.locationController.refreshLocation()
            } else {
                fragment.permissionsController.launchFineLocationPermission()
            }
        }
    }

    /**
     * onResult drops the returned Job, so the delayed apply can only be cancelled by the
     * fragment's lifecycle scope ending.
     */
    private fun launchLocationUpdate(intent: Intent): Job {
        val latitude = intent.getDoubleExtra("com.zenvalio.location.LATITUDE", -1.0)
        val longitude = intent.getDoubleExtra("com.zenvalio.location.LONGITUDE", -1.0)
        val locationText =
            intent.getStringExtra("com.zenvalio.map.EXTRA_LOCATION_TEXT")

        // Place text fills the description only when the field is empty or whitespace, so typed
        // text is kept. For example, "  " trims to length 0 and is replaced, while "Beach" stays.
        if (locationText != null) {
            val descText = if (binding.descriptionField.text == null) {
                ""
            } else {
                binding.descriptionField.text.toString().trim()
            }
            if (descText.length == 0) {
                binding.descriptionField.setText(locationText)
            }
        }
        val dataString = intent.getStringExtra("com.zenvalio.location.EXTRA_DATE")
        if (dataString != null) {
            try {
                // A ParseException leaves the date unchanged. Otherwise the parsed instant becomes
                // the footprint's date and time.
                val date = Footprint.parseDate(dataString)
                if (date != null) {


                    val calendar = Calendar.getInstance()

                    calendar.time = date

                    fragment.dateRangeController.applyTime(calendar, openPicker = false)

                }
            } catch (_: ParseException) {
            }
        }



        // Coordinates whose extras were absent stay at -1.0.
        val location = Location("manual").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 0f
        }

        return fragment.lifecycleScope.launch {
            // applyLocation runs at least 100 ms later, after the description and date changes
            // above, and not at all if the lifecycle is destroyed first.
            delay(100)
            fragment.applyLocation(location)
        }
    }

    private fun showLocationPopup() {
        // Any exception while building or showing the dialog, such as requireContext on a detached
        // fragment, is swallowed and no popup appears.
        try {
            val alertDialog = AlertDialog.Builder(fragment.requireContext()).create()
            alertDialog.setTitle(R.string.Instruction)
            alertDialog.setMessage(fragment.getString(R.string.locationPopup))
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                fragment.getString(R.string.continueA)
            ) { dialog: DialogInterface, which: Int ->
                onPopupConfirmed(fragment, dialog, which)
            }
            alertDialog.setOnShowListener { dialog: DialogInterface ->
                onPopupShown(alertDialog, dialog)
            }
            alertDialog.show()
        } catch (ignored: Exception) {
        }
    }

    private fun onPopupConfirmed(
        fragment: NewEditFootprintFragment,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        fragment.mediaPicker.launchImagePicker()
    }

    /**
     * The positive button exists only once the dialog is shown, so it is bolded here rather than
     * after setButton.
     */
    private fun onPopupShown(alertDialog: AlertDialog, dialog: DialogInterface) {
        val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setTypeface(button.typeface, Typeface.BOLD)
    }
}
