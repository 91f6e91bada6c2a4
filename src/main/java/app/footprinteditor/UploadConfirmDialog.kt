/*
 * Shows a two-button alert for the current footprint in the view model. Confirming dismisses it,
 * saves the footprint through DatabaseManager and then asks FootprintUploadService to stop.
 * Cancelling only dismisses. When the dialog appears, its positive button is restyled.
 */
package app.footprinteditor

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.data.repository.DatabaseManager
import app.footprint5.FootprintViewModel
import com.zenvalio.R
import com.zenvalio.core.service.FootprintUploadService

/**
 * Confirms deletion of the current footprint.
 */
class UploadConfirmDialog(private val viewModel: FootprintViewModel, private val context: Context) {

    fun showDeleteDialog() {
        // Buttons and the show listener are attached to the created dialog before show().
        val alert = AlertDialog.Builder(context).create()
        alert.setTitle(context.getString(R.string.delete_footprint))

        alert.setButton(
            AlertDialog.BUTTON_POSITIVE,
            context.getString(R.string.alert_dialog_okay)
        ) { dialog: DialogInterface, which: Int -> onDeleteConfirm(dialog, which) }
        // The negative button only dismisses.
        alert.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            context.getString(R.string.cancel)
        ) { dialog2: DialogInterface, which: Int -> onDismissTap(dialog2, which) }
        // getButton returns null until the dialog is shown, so styling waits for the show
        // listener.
        alert.setOnShowListener { di -> styleDeleteButton(alert, di) }
        alert.show()

    }

    private fun onDismissTap(dialog2: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        dialog2.dismiss()
    }

    /**
     * The footprint is read from the view model when the button is tapped, not when the dialog was
     * built.
     */
    private fun onDeleteConfirm(dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        dialog.dismiss()
        // Saves the footprint under its own userId, then asks the upload service to stop.
        DatabaseManager.getInstance().updateFootprint(
            viewModel.footprintState.footprint, viewModel.footprintState.footprint.userId
        )
        FootprintUploadService.requestStop(context)
    }

    private fun styleDeleteButton(alertDialog: AlertDialog, @Suppress("UNUSED_PARAMETER") di: DialogInterface) {
        val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Passing the button's current typeface keeps its font family and adds bold weight.
        button.setTypeface(button.typeface, Typeface.BOLD)
        // This drawable replaces the theme's default background for the positive button only.
        button.background = ContextCompat.getDrawable(context, R.drawable.button_white_gray_rounded)
    }
}
