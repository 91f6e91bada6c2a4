package app.pickers

import java.util.Calendar

/**
 * What the date and time pickers hand back to their host. A host implements the ones it shows;
 * the rest do nothing.
 */
interface PickerCallbacks {
    fun onDateSelected(calendar: Calendar?) {}

    fun onTimeSelected(calendar: Calendar?) {}

    fun onTimeCleared(calendar: Calendar?) {}
}
