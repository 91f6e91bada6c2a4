/*
 * Asks the user to confirm finishing: the positive button runs finishFragmentWithCleanUp, while
 * the negative button only dismisses the dialog.
 */
package app.footprinteditor

import android.content.Context
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog

class FinishConfirmDialog(
    private val context: Context,
    private val finishFragmentWithCleanUp: () -> Unit,
    private val onCancel: () -> Unit
) {
    fun show() {
        val alertDialog = AlertDialog.Builder(context)
        val dialog = alertDialog.create()
        dialog.setMessage(context.resources.getString(2132017270))
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.resources.getString(2132017269)) { _, _ ->
            finishFragmentWithCleanUp()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.resources.getString(2132017268)) { di, _ ->
            di.dismiss()
        }
        // Once the dialog appears, the positive button is made bold and onCancel is called right
        // then, before the user has chosen anything.
        dialog.setOnShowListener {
            val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveBtn.setTypeface(positiveBtn.typeface, Typeface.BOLD)
            onCancel()
        }
        dialog.show()
    }
}
