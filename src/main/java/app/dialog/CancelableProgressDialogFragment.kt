/*
 * Shows an indeterminate progress dialog whose title, message and back-key option come from the
 * arguments newInstance stores, so they survive re-creation. The fragment is never cancelable;
 * only the key listener can dismiss it, and only when cancelable was true.
 */
package app.dialog

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment

class CancelableProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val title = args.getInt("title")
        val message = args.getString("message")
        val cancelable = args.getBoolean("cancelable")
        val dialog = ProgressDialog(activity, R.style.CollaborationProgressDialog)
        // A title of -1 leaves the dialog untitled.
        if (title != -1) dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.isIndeterminate = true
        val fragment = this
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) fragment.dismiss()
            // Returning false leaves the event unconsumed; since the dialog is not cancelable,
            // this dismiss is the only back-key exit.
            false
        }
        return dialog
    }

    companion object {
        fun newInstance(title: Int, message: String?, cancelable: Boolean = false): CancelableProgressDialogFragment {
            val fragment = CancelableProgressDialogFragment()
            val args = Bundle()
            args.putInt("title", title)
            args.putString("message", message)
            args.putBoolean("cancelable", cancelable)
            fragment.setArguments(args)
            // Turns off the dialog's own back and outside-touch cancelling.
            fragment.isCancelable = false
            return fragment
        }
    }
}
