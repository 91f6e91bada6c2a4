/*
 * Shows an input dialog reminding about location, wired to the caller's listener, and records in
 * the default shared preferences that the reminder has been shown.
 */
package app.footprinteditor

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import app.dialog.InputDialogFragment

class LocationReminderDialog(
    private val context: Context,
    private val listener: InputDialogFragment.InputDialogListener,
    private val parentFragmentManager: FragmentManager
) {
    fun show() {
        val inputDialog = InputDialogFragment.newInstance(
            2132017250,
            2132017249,
            2132017485,
            2132017247,
            2
        )
        inputDialog.setListener(listener)
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The flag is written through apply before the dialog is shown, so it is set even if the
        // user never answers.
        sharedPref.edit()
            .putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", true)
            .apply()
        inputDialog.show(parentFragmentManager, "dialog")
    }
}
