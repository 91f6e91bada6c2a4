/*
 * Sets a title, a manual location, a date and a nights count in an opened footprint editor, saves
 * through the draft menu, and reads the stored offline footprint back. The enterNights helper
 * works the nights spinner's last row and its input dialog, and returns the text the dialog was
 * prefilled with.
 */
package app.footprinteditor

import android.content.DialogInterface
import android.location.Location
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.openFootprintEditor
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

/** The date, time and nights chosen in the editor are the ones the saved footprint keeps. */
class FootprintDateNightsTest : AppTestBase() {
    @Test
    fun pickedDateAndNightsAreSaved() {
        val (user, editor) = openFootprintEditor("nights@example.com", "Fjords").let { it.user to it.editor }
        editor.requireView().findViewById<EditText>(R.id.title_field).setText("Cabin")
        editor.applyLocation(Location("manual").apply { latitude = 61.0; longitude = 6.5 })

        // The date picker hands back 3 May 2024, 14:20.
        editor.dateRangeController.onDateSelected(Calendar.getInstance().apply { set(2024, Calendar.MAY, 3, 14, 20, 0) })
        // The picked calendar is formatted with seconds, which the test set to 0, so 3 May 2024
        // 14:20 becomes 2024-05-03 14:20:00.
        assertEquals("2024-05-03 14:20:00", editor.appBarProvider.footprintState.footprint.dateString)

        // "Other number" of nights: the dialog starts at 15; 0 clears, 4 is kept.
        assertEquals("15", enterNights(editor, "0"))
        // Entering 0 leaves ixsatia null instead of storing zero.
        assertNull(editor.appBarProvider.footprintState.footprint.ixsatia)
        enterNights(editor, "4")
        assertEquals(4, editor.appBarProvider.footprintState.footprint.ixsatia)

        editor.menuProvider.onMenuItemSelected(RoboMenuItem(R.id.action_save_new_footprint))
        ShadowLooper.idleMainLooper()
        val menu = editor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as DialogFragment
        // Picks the first row of the draft menu; the next lines expect this to store the footprint
        // offline.
        menu.dialog!!.findViewById<ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        // single() fails unless this user has exactly one offline footprint.
        val saved = DatabaseManager.getInstance().getOfflineFootprints(user.id).single()
        assertEquals("2024-05-03 14:20:00", saved.dateString)
        assertEquals(4, saved.ixsatia)
    }

    /** Picks the last row of the nights spinner, types [nights] and confirms; returns the prefilled text. */
    private fun enterNights(editor: NewEditFootprintFragment, nights: String): String {
        val spinner = editor.requireView().findViewById<Spinner>(R.id.spinnerGallery)
        val last = spinner.adapter.count - 1
        // The listener is called directly. Spinner itself notifies only when the position changes,
        // so a direct call runs the handler every time, even if the last row is already selected.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.adapter.getView(last, null, spinner), last, last.toLong())
        ShadowLooper.idleMainLooper()
        val dialog = (editor.parentFragmentManager.findFragmentByTag("dialog") as DialogFragment).dialog as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.dialogWithInputInputSpace)!!
        // The text is read before typing, so the first call returns the dialog's starting value,
        // 15.
        val prefilled = input.text.toString()
        input.setText(nights)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the confirmed value reach the footprint before the caller asserts on it.
        ShadowLooper.idleMainLooper()
        return prefilled
    }

    @After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
