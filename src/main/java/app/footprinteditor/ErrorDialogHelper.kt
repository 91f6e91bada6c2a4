/*
 * Shows an alert with an optional title, a message and one positive button that dismisses it, and
 * runs an optional callback whenever the dialog is dismissed. Nothing is shown while the fragment
 * is not visible, and exceptions thrown while building or showing the dialog are caught and
 * dropped, so the call then simply does nothing.
 */
package app.footprinteditor

import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.util.concurrent.Callable

class ErrorDialogHelper(private val fragment: NewEditFootprintFragment) {
    fun show(message: String?) {
        // Message-only form: no title and no callback.
        showAlert(null, message)
    }

    fun showAlert(title: String?, message: String?, callback: Callable<*>? = null) {
        if (!fragment.isVisible) return
        try {
            val builder = AlertDialog.Builder(
                fragment.requireContext(),
                2132082690
            )
            val dialog = builder.create()
            if (title != null) dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(2132017485)) { d, _ ->
                d.dismiss()
            }
            dialog.setOnDismissListener {
                try {
                    // Exceptions from the callback are caught here and not passed on.
                    callback?.call()
                } catch (_: Exception) {
                }
            }
            dialog.setOnShowListener {
                val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveBtn.setTypeface(positiveBtn.typeface, Typeface.BOLD)
            }
            dialog.show()
        } catch (_: Exception) {
        }
    }
}
