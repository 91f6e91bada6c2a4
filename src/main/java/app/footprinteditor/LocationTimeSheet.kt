/*
 * Offers, in a bottom sheet, to apply the location and date held in footprint state as
 * autoSavedLocation and autoSaveDateTimestamp. setUpContent must run first to give the sheet its
 * layout and button listeners; scheduleShow then shows it after a delay if the fragment is still
 * active. Confirming applies each value that is present, reports what was added in a snackbar and
 * clears both values; declining only dismisses.
 */
package app.footprinteditor

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import app.common.Optional
import app.dialog.WideBottomSheetDialog
import com.zenvalio.R
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.util.Calendar

class LocationTimeSheet(
    private val fragment: NewEditFootprintFragment
) {
    /**
     * Built on first access with the fragment's context, so the fragment must be attached when
     * setUpContent or showIfPermitted first touches it.
     */
    private val bottomSheet by lazy { WideBottomSheetDialog(fragment.requireContext()) }

    fun setUpContent(layoutInflater: LayoutInflater) {
        val view = layoutInflater.inflate(R.layout.location_time_bottomsheet, null)
        bottomSheet.setContentView(view)
        bottomSheet.findViewById<View>(R.id.use_location_time)!!.apply {
            setOnClickListener { onConfirmTap(it) }
        }
        bottomSheet.findViewById<View>(R.id.no_thanks)!!.apply {
            setOnClickListener { onCancelTap(it) }
        }
    }

    private fun onConfirmTap(@Suppress("UNUSED_PARAMETER") v: View) {
        bottomSheet.dismiss()
        applyCapturedMetadata()
    }

    private fun onCancelTap(@Suppress("UNUSED_PARAMETER") v: View) {
        bottomSheet.dismiss()
    }

    private fun applyCapturedMetadata() {
        val fragment = fragment
        if (fragment.appBarProvider.footprintState.autoSavedLocation != null) {
            fragment.applyLocation(fragment.appBarProvider.footprintState.autoSavedLocation!!)
        }
        if (fragment.appBarProvider.footprintState.autoSaveDateTimestamp != null) {
            // The timestamp becomes a Calendar in the default time zone and is applied with
            // openPicker = false; any exception clears the stored timestamp instead of applying
            // it.
            try {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = fragment.appBarProvider.footprintState.autoSaveDateTimestamp!!
                fragment.dateRangeController.applyTime(calendar, openPicker = false)
            } catch (e: Exception) {
                fragment.appBarProvider.updateFootprint(autoSaveDateTimestamp = Optional.ofNullable(null as Long?))
            }
        }

        // These checks re-read state after the catch, so if applyTime failed and the reset took
        // effect, a present location alone gives location_added_successful and no date message.
        if (fragment.appBarProvider.footprintState.autoSavedLocation != null && fragment.appBarProvider.footprintState.autoSaveDateTimestamp != null) {
            fragment.coreUtil.showSnackbar(
                fragment.getString(R.string.location_date_added_successful), 0
            )
        } else if (fragment.appBarProvider.footprintState.autoSavedLocation != null) {
            fragment.coreUtil.showSnackbar(
                fragment.getString(R.string.location_added_successful), 0
            )
        } else if (fragment.appBarProvider.footprintState.autoSaveDateTimestamp != null) {
            fragment.coreUtil.showSnackbar(
                fragment.getString(R.string.date_added_successful), 0
            )
        }

        // Both values are cleared after every confirm, whether or not they were present or
        // applied.
        fragment.appBarProvider.updateFootprint(
            autoSavedLocation = Optional.ofNullable(null), autoSaveDateTimestamp = Optional.ofNullable(null)
        )
    }

    fun scheduleShow() {
        // The Runnable is posted to the main looper after 750 ms and is never cancelled, so
        // showIfPermitted checks the fragment is still active when it runs.
        Handler(Looper.getMainLooper()).postDelayed({ showIfPermitted() }, 750)
    }

    private fun showIfPermitted() {

        if (!fragment.isFragmentActive()) return
        bottomSheet.show()
    }


}
