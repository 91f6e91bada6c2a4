package com.zenvalio.features.footprintDetails

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import app.dialog.FootprintActionSheet
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.editAcrossSubScreens
import com.zenvalio.testing.tapWord
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Another traveller's footprint, online, in its details screen, reported and blocked from its menu. */
class FootprintDetailsOnlineJobTest : AppTestBase() {

    @Test
    fun onlineFootprintDetailsReportAndBlock() {
        val author = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        val authorToken = author.getString("access_token")
        val trip = JSONObject(postForm("map/new", "name=Coast", authorToken)).getJSONObject("map").getString("id")
        val answer = postForm("footprint/new", "map=$trip&name=Lighthouse&lat=54.1&lng=10.2&privacy=public", authorToken)
        signIn("reader@example.com")
        val footprint = Footprint(
            JSONObject(postForm("footprint", "footprint=" + JSONObject(answer).getJSONObject("footprint").getString("id"),
                DatabaseManager.getInstance().accessToken)).getJSONObject("footprint"),
        )

        // Lists keep the footprints they show in the local store, where the details screen reads it.
        DatabaseManager.getInstance().insertFootprintNow(footprint)
        launchMain()
        navigator().showFootprintDetail(footprint)
        assertTrue("shown: ${shown()}", awaitTrue { shown() is FootprintDetailsOnlineFragment })
        assertEquals(R.id.footprintDetailsOnline, navController.currentDestination?.id)
        assertTrue(texts(shown().view).contains(footprint.formatDate()))

        // The app bar's More opens the action sheet, whose rows are a finger high; "Report" opens the report page in the web view.
        activity.window.decorView.tapWord(activity.getString(R.string.menu_more))
        val sheet = awaitSheet()
        val report = sheet.requireView().findViewById<View>(R.id.reportMainTopic)
        assertTrue(awaitTrue { report.height >= 48 * activity.resources.displayMetrics.density })
        sheet.requireView().tapWord("Report")
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.webView })
        val url = navController.currentBackStackEntry!!.arguments!!.getString("url")!!
        assertTrue(url, url.startsWith("https://app.example/report/footprint/${footprint.localId}"))

        // Back on the details screen, "block" asks first; confirming opens the block page.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() is FootprintDetailsOnlineFragment })
        activity.window.decorView.tapWord(activity.getString(R.string.menu_more))
        awaitSheet().requireView().tapWord("Block")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.webView })
        val block = navController.currentBackStackEntry!!.arguments!!.getString("url")!!
        assertTrue(block, block.startsWith("https://app.example/account/blocked?action=block&footprint=${footprint.localId}&checksum="))
    }

    @Test
    fun ownOnlineFootprintIsEditedThenDeleted() {
        // The editor's trip spinner selects as Android does (Robolectric's shadow re-enters its listener).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val user = signIn("owner@example.com")
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Coast", token)).getJSONObject("map").getString("id")
        val first = JSONObject(postForm("footprint/new", "map=$trip&name=Harbour&lat=54.1&lng=10.2&privacy=public", token))
        val dunes = JSONObject(postForm("footprint/new", "map=$trip&name=Dunes&lat=54.3&lng=10.4&privacy=public", token))
            .getJSONObject("footprint")
        val footprint = Footprint(JSONObject(postForm("footprint", "footprint=" + first.getJSONObject("footprint").getString("id"), token))
            .getJSONObject("footprint"))
        DatabaseManager.getInstance().insertFootprintNow(footprint)
        launchMain()
        activity.sessionManager.updateUser(user)
        // Opened as a list in private mode opens it: an empty stored row alone does not close the details.
        navigator().showFootprintDetail(footprint, ignoreCursorResult = true)
        assertTrue(awaitTrue { shown() is FootprintDetailsOnlineFragment })

        // Edit: the editor opens on the uploaded footprint; a new name, and a text and place set across its sub-screens,
        // are sent to the server at once.
        shown().requireView().findViewById<View>(R.id.button_footprint_edit).performClick()
        assertTrue(awaitTrue { shown() is com.zenvalio.features.newEditFootprint.NewEditFootprintFragment })
        val editor = shown() as com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
        // The place line names the footprint's place.
        val place = editor.requireView().findViewById<TextView>(R.id.address_field)
        assertTrue(place.text.toString(), awaitTrue { place.text.toString() == "54°6.0' N 10°12.0' E" })
        editor.requireView().findViewById<android.widget.EditText>(R.id.title_field).setText("Old harbour")
        editAcrossSubScreens(editor, "Gulls at dawn", "54.2", "10.3")
        editor.menuProvider.onMenuItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.action_save_new_footprint))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val menu = editor.parentFragmentManager.findFragmentByTag("footprint_check_draft_menu") as androidx.fragment.app.DialogFragment
        menu.dialog!!.findViewById<android.widget.ListView>(R.id.dialog_listview).performItemClick(null, 0, 0)
        val started = generateSequence { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == com.zenvalio.core.service.FootprintUploadService::class.java.name }
        org.robolectric.Robolectric.buildService(com.zenvalio.core.service.FootprintUploadService::class.java, started).create().startCommand(0, 1)
        assertTrue(awaitTrue { postForm("footprints", "user=${user.id}", token).contains("Old harbour") })
        val sent = JSONObject(postForm("footprint", "footprint=${footprint.localId}", token)).getJSONObject("footprint")
        assertEquals(listOf("Gulls at dawn", 54.2, 10.3), listOf(sent.getString("text"), sent.getDouble("lat"), sent.getDouble("lng")))
        // The editor closes once uploaded, and keeps no draft of what it sent.
        assertTrue("shown: ${shown()}", awaitTrue { shown() is FootprintDetailsOnlineFragment })
        Thread.sleep(500)
        assertEquals(emptyList<Footprint>(), DatabaseManager.getInstance().getOfflineFootprints(user.id))

        // Delete: confirmed, the footprint leaves the server, the store and, once the server confirms, the screen.
        shown().requireView().findViewById<View>(R.id.button_footprint_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { !postForm("footprints", "user=${user.id}", token).contains("Old harbour") })
        assertTrue("shown: ${shown()}", awaitTrue { shown() !is FootprintDetailsOnlineFragment })

        // Deleted meanwhile on another device: the delete is refused with the server's message, and the stored footprint stays.
        val gone = Footprint(JSONObject(postForm("footprint", "footprint=" + dunes.getString("id"), token)).getJSONObject("footprint"))
        DatabaseManager.getInstance().insertFootprintNow(gone)
        postForm("footprint/delete", "footprint=" + dunes.getString("id"), token)
        navigator().showFootprintDetail(gone)
        assertTrue(awaitTrue { shown() is FootprintDetailsOnlineFragment })
        shown().requireView().findViewById<View>(R.id.button_footprint_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "Footprint not found" })
        // It is stored without the delete mark, and the "please wait" dialog closes (Android's notice on all footprints
        // reaches this row; Robolectric only reaches that URI and the ones above, so the test tells the row).
        assertTrue(awaitTrue { DatabaseManager.getInstance().getFootprint(gone.localId)?.syncStatus == 0 })
        activity.contentResolver.notifyChange(android.net.Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_URI}/${gone.localId}"), null)
        assertTrue(awaitTrue { shown().childFragmentManager.findFragmentByTag("dialog") == null })
        assertTrue(shown() is FootprintDetailsOnlineFragment)
    }

    @org.junit.After
    fun resetSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun awaitSheet(): FootprintActionSheet {
        awaitTrue { activity.supportFragmentManager.findFragmentByTag("profile_menu_dialog_fragment")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("profile_menu_dialog_fragment") as FootprintActionSheet
    }

    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
