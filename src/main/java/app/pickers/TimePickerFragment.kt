/*
 * Shows a time picker preset from a configured calendar and reports the result through
 * PickerCallbacks. It uses 12- or 24-hour format according to the device setting. The positive
 * button is routed to the dialog itself, so confirming runs onTimeSet, which writes the hour and
 * minute into the stored calendar in place and passes it to onTimeSelected. The negative button
 * reports null instead.
 */
package app.pickers

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class TimePickerFragment : DialogFragment() {

	private var callbacks: PickerCallbacks? = null
	private var calendar: Calendar? = null

	fun configure(calendar: Calendar?, callbacks: PickerCallbacks) {
		this.calendar = calendar
		this.callbacks = callbacks
	}

	// region [ Override ]

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// A missing calendar falls back to the current time, and it is stored so that onTimeSet
		// later updates the same instance.
		if (calendar == null) {
			calendar = Calendar.getInstance()
		}
		val calendar2 = calendar!!
		val hour = calendar2[Calendar.HOUR_OF_DAY]
		val minute = calendar2[Calendar.MINUTE]
		val fragment = this
		val dialog = TimePickerDialog(
				activity,
				R.style.Theme_App_Pickers,
				{ view, hourOfDay, minute -> onTimeSet(fragment, view, hourOfDay, minute) },
				hour,
				minute,
				DateFormat.is24HourFormat(activity)
		)
		// Shows onNegativeClick only reacts to BUTTON_NEGATIVE, the single button it is attached
		// to.
		val listener = DialogInterface.OnClickListener { di, i -> onNegativeClick(fragment, di, i) }
		// The dialog itself handles the positive button, which triggers onTimeSet
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.time_picker_done), dialog)
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), listener)
		dialog.setOnShowListener { showBoldPositiveButton(dialog, it) }
		return dialog
	}

	// endregion

	// region [ Private functions ]

	private fun onTimeSet(fragment: TimePickerFragment, picker: TimePicker?, hourOfDay: Int, minute: Int) {
		// This is non-null because onCreateDialog filled it before the dialog could call back.
		val calendar = fragment.calendar!!
		// Only the hour and minute change; seconds and milliseconds keep whatever the calendar
		// already held.
		calendar[Calendar.HOUR_OF_DAY] = hourOfDay
		fragment.calendar!![Calendar.MINUTE] = minute
		// Nothing is delivered when configure was never called, because callbacks stays null.
		fragment.callbacks?.onTimeSelected(fragment.calendar)
	}

	private fun onNegativeClick(fragment: TimePickerFragment, di: DialogInterface, i: Int) {
		if (i == DialogInterface.BUTTON_NEGATIVE) {
			fragment.callbacks?.onTimeSelected(null)
		}
	}

	private fun showBoldPositiveButton(pickerDialog: TimePickerDialog, di: DialogInterface) {
		val button = pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
		button.setTypeface(button.typeface, Typeface.BOLD)
	}

	// endregion
}
