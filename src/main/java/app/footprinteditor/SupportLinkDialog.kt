/*
 * Shows an alert whose positive button only dismisses it. The negative button dismisses it and
 * opens a fixed help article in the app's web view through the main activity.
 */
package app.footprinteditor

import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.features.webView.WebViewLauncher

class SupportLinkDialog(private val fragment: NewEditFootprintFragment) {
    fun show() {
        // Any exception while building or showing the dialog, such as requireContext failing on a
        // detached fragment, is caught and ignored, so the call then does nothing.
        try {
            val builder = AlertDialog.Builder(
                fragment.requireContext(),
                2132082690
            )
            val dialog = builder.create()
            dialog.setTitle(2132018137)
            dialog.setMessage(fragment.getString(2132018138))
            dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                fragment.getString(2132017485)
            ) { d, _ -> d.dismiss() }
            dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                fragment.getString(2132017844)
            ) { d, _ ->
                d.dismiss()
                WebViewLauncher(
                    fragment.mainActivity,
                    "https://help.example/hc/articles/11253867033628"
                ).openInWebView()
            }
            // Bolds the positive button once the dialog is shown, since the button exists only
            // after show.
            dialog.setOnShowListener {
                val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveBtn.setTypeface(positiveBtn.typeface, Typeface.BOLD)
            }
            dialog.show()
        } catch (ignored: Exception) {
        }
    }
}
