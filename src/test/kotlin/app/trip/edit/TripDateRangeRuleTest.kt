/*
 * Opens the create-trip screen and drives its date pickers. Each pick clicks the view that opens a
 * picker, sets a date on the latest DatePickerDialog and presses one of its buttons. The trip is
 * read through a lambda, so each check sees the current view-model state. A new trip must start
 * today and be public, the start picker's cancel must keep the start, applyTripEdits must keep the
 * end, and the end picker's negative button must clear the end and hide title_text.
 */
package app.trip.edit

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import com.zenvalio.R
import com.zenvalio.features.newEditTrip.NewEditTripFragment
import com.zenvalio.testing.AppTestBase
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The trip editor's start date, end date and open end, as the date pickers set them. */
class TripDateRangeRuleTest : AppTestBase() {
    /**
     * Set in the test before pick is first called, since pick reads views from it.
     */
    private lateinit var editor: NewEditTripFragment

    /**
     * month is zero-based, as DatePickerDialog takes it: 0 is January, so 2026, 0, 10 becomes
     * 2026-01-10.
     */
    private fun pick(buttonId: Int, year: Int, month: Int, day: Int, button: Int) {
        editor.requireView().findViewById<View>(buttonId).performClick()
        // The picker opened by the click is taken to be the most recent dialog.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(button).performClick()
        // Idling lets the button's handling reach the view model before the next read.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aNewTripStartsTodayAndTheEndPickerSetsOrClearsTheEnd() {
        signIn()
        launchMain()
        navigator().openCreateTrip()
        ShadowLooper.idleMainLooper()
        editor = shown() as NewEditTripFragment
        val trip = { editor.viewModel.getState().trip }
        // Today is formatted as yyyy-MM-dd, the same form the trip's dates are compared in below.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), trip().startDate)
        assertEquals("public", trip().privacy)

        pick(R.id.linearLayout, 2026, 0, 10, DialogInterface.BUTTON_POSITIVE)
        pick(R.id.body_layout, 2026, 0, 20, DialogInterface.BUTTON_POSITIVE)
        // The start picker's cancel leaves the start as it was.
        pick(R.id.linearLayout, 2025, 5, 5, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("2026-01-10" to "2026-01-20", trip().startDate to trip().endDate)
        editor.viewModel.applyTripEdits(name = "Alps")
        // Applying other edits must not reset the end date the picker set.
        assertEquals("2026-01-20", trip().endDate)

        // The end picker's other button clears the end: the trip is open-ended.
        pick(R.id.body_layout, 2026, 0, 25, DialogInterface.BUTTON_NEGATIVE)
        assertNull(trip().endDate)
        assertEquals(View.GONE, editor.requireView().findViewById<View>(R.id.title_text).visibility)
    }
}
