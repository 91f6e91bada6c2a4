/*
 * Shows a text-input dialog prefilled with an image's caption and passes the confirmed text to a
 * callback. The screen orientation is locked while the dialog is open. It is unlocked on cancel,
 * on confirm before the callback runs, or when showing the dialog fails.
 */
package app.imagedialog

import android.content.pm.ActivityInfo
import androidx.fragment.app.FragmentActivity
import android.text.InputType
import app.dialog.InputDialogFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData

class ImageMetaDialog(
    private val activity: FragmentActivity,
    private val onDialogSuccess: ((name: String) -> Unit)
) {
    /**
     * Builds a new dialog on each call and attaches its listener before the dialog is shown.
     */
    fun showImageDialog(item: ImageMetaData) {

        // The current caption is prefilled; an empty caption is accepted.
        val dialog = InputDialogFragment.newInputInstance(
            R.string.image_metadata_dialog_title,
            R.string.image_metadata_dialog_message,
            R.string.generic_ok,
            -1,
            -1,
            true,
            item.caption,
            true,
            100,
            true,
            InputType.TYPE_CLASS_TEXT
        )

        dialog.setListener(object : InputDialogFragment.InputDialogListener {
            override fun onCancel(code: Int, result: String) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }

            override fun onConfirm(code: Int, result: String) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                // The orientation is already unlocked when the callback runs.
                onDialogSuccess(result)
            }
        })

        // The orientation is locked before show, so the dialog stays up without a rotation.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        try {
            // show throws IllegalStateException once the fragment manager has saved its state; the
            // catch undoes the lock.
            dialog.show(activity.supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // A dialog that cannot be shown is skipped
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
