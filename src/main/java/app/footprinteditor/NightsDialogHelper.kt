/*
 * Shows a numeric input dialog for the footprint's nights value and writes the confirmed number
 * back through the view model. The dialog is prefilled from the footprint's ixsatia field. The
 * screen orientation is locked while the dialog is open and restored by either callback. After a
 * confirm, the stored ixsatia value, or null when cleared, is passed to the updateNights callback.
 */
package app.footprinteditor

import android.app.Activity
import android.content.pm.ActivityInfo
import android.text.InputType
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import app.common.Optional
import app.dialog.InputDialogFragment
import app.footprint5.FootprintViewModel
import com.zenvalio.ZenvaLioApplication
import com.zenvalio.R
import kotlin.math.max

class NightsDialogHelper (
    private val viewModel: FootprintViewModel,
    private val activity: Activity,
    private val parentFragmentManager: FragmentManager,
    private val updateNights: (Int?) -> Unit,
    ) {

    fun showNightsDialog() {
        // The prefill is never below 15: a stored 7 shows "15", a stored 30 shows "30", and a
        // missing value shows "15".
        val value = viewModel.footprintState.footprint.ixsatia?.let {
            max(it.toInt(), 15).toString()
        } ?: "15"

        val dialog = InputDialogFragment.newInputInstance(
            R.string.ixsatia,
            R.string.monthly_ixsatia_filter_text,
            R.string.save,
            -1,
            0,
            true,
            value,
            true,
            4,
            true,
            InputType.TYPE_CLASS_NUMBER
        )
        // Both callbacks restore the orientation first, because showNightsDialog locks it once the
        // dialog is shown.
        dialog.setListener(object : InputDialogFragment.InputDialogListener {

            override fun onCancel(requestCode: Int, result: String) {
                ZenvaLioApplication.resetOrientation(activity)
            }

            override fun onConfirm(requestCode: Int, results: String?) {
                ZenvaLioApplication.resetOrientation(activity)
                // Text that is not a number makes toInt throw, and the catch below clears the
                // value instead of crashing.
                try {
                    // Empty input clears the filter.
                    if (TextUtils.equals(results, "")) {
                        viewModel.applyFootprintFields(nights = Optional.factory.ofNullable(null))
                    } else {
                        viewModel.applyFootprintFields(nights = Optional.factory.ofNullable(results?.toInt()))

                        // Reads the footprint's ixsatia back after the write, so an entry of "0"
                        // is stored and then cleared to null.
                        if (viewModel.footprintState.footprint.ixsatia!!.toInt() < 1) viewModel.applyFootprintFields(nights = Optional.factory.ofNullable(null))
                    }
                } catch (e: Exception) {
                    viewModel.applyFootprintFields(nights = Optional.factory.ofNullable(null))
                }
                // Reports the value as it stands after clearing, so the caller gets null for
                // empty, invalid or zero input.
                updateNights(viewModel.footprintState.footprint.ixsatia)
            }
        })

        dialog.show(
            parentFragmentManager,
            "dialog"
        )
        // Runs after show, so the lock covers the time the dialog is open until a callback resets
        // it.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }
}
