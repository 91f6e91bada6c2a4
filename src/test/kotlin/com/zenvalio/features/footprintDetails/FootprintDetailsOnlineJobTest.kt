package com.zenvalio.features.footprintDetails

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import app.dialog.FootprintActionSheet
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J43 (online part) and J45: another traveller's footprint in its details screen, reported and blocked from its menu. */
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

        // The overflow item opens the action sheet; "report" opens the report page in the web view.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_more))
        val sheet = awaitSheet()
        sheet.requireView().findViewById<View>(R.id.reportMainTopic).performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.webView })
        val url = navController.currentBackStackEntry!!.arguments!!.getString("url")!!
        assertTrue(url, url.startsWith("https://app.example/report/footprint/${footprint.localId}"))

        // Back on the details screen, "block" asks first; confirming opens the block page.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() is FootprintDetailsOnlineFragment })
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_more))
        awaitSheet().requireView().findViewById<View>(R.id.blockUserTopic).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.webView })
        val block = navController.currentBackStackEntry!!.arguments!!.getString("url")!!
        assertTrue(block, block.startsWith("https://app.example/account/blocked?action=block&footprint=${footprint.localId}&checksum="))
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
