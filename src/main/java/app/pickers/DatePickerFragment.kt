/*
 * Shows a date picker dialog preset from a configured calendar and reports the chosen date through
 * PickerCallbacks. configure is meant to run before the dialog is created, so that the preset date
 * and the callback target are both in place. The same Calendar instance is then changed in place
 * and handed to onDateSelected. Both buttons share one click listener, which acts only on the
 * positive button, so cancelling reports nothing.
 */
package app.pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerFragment : DialogFragment() {

	private var calendar = Calendar.getInstance()
	private lateinit var callbacks: PickerCallbacks

	/**
	 * configure must be called before the positive button is pressed, otherwise the selected
	 * date is not delivered. A null calendar falls back to the current date.
	 */
	fun configure(calendar: Calendar?, callbacks: PickerCallbacks) {
		this.calendar = calendar ?: Calendar.getInstance()
		this.callbacks = callbacks
	}

	// region [ Override ]

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so no offset is applied.
		val year = calendar[Calendar.YEAR]
		val month = calendar[Calendar.MONTH]
		val day = calendar[Calendar.DAY_OF_MONTH]
		// The OnDateSetListener is null because the positive button is replaced below.
		val dialog = DatePickerDialog(
				requireActivity(),
				R.style.Theme_App_Pickers,
				null,
				year,
				month,
				day
		)
		// The listener reads the date straight from the dialog's DatePicker.
		val listener = DialogInterface.OnClickListener { di, i -> onPositiveClick(dialog, this, di, i) }
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_done), listener)
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), listener)
		dialog.setOnShowListener { showBoldPositiveButton(dialog, it) }
		return dialog
	}

	// endregion

	// region [ Private functions ]

	private fun onPositiveClick(pickerDialog: DatePickerDialog, fragment: DatePickerFragment, di: DialogInterface, i: Int) {
		if (i == DialogInterface.BUTTON_POSITIVE) {
			val datePicker = pickerDialog.datePicker
			fragment.applyDate(datePicker.year, datePicker.month, datePicker.dayOfMonth)
		}
	}

	private fun showBoldPositiveButton(pickerDialog: DatePickerDialog, di: DialogInterface) {
		val button = pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
		button.setTypeface(button.typeface, Typeface.BOLD)
	}

	/**
	 * Because this writes into the configured Calendar itself, a caller-supplied instance sees the
	 * new date even if no callback fires.
	 */
	private fun applyDate(year: Int, month: Int, day: Int) {
		calendar[Calendar.YEAR] = year
		calendar[Calendar.MONTH] = month
		calendar[Calendar.DAY_OF_MONTH] = day
		calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY]
		calendar[Calendar.MINUTE] = calendar[Calendar.MINUTE]
		calendar[Calendar.SECOND] = calendar[Calendar.SECOND]
		// Milliseconds are zeroed; the time-of-day fields keep their previous values.
		calendar[Calendar.MILLISECOND] = 0
		// If configure was never called, the date is still applied but is not delivered.
		if (::callbacks.isInitialized) callbacks.onDateSelected(calendar)
	}

	// endregion
}
