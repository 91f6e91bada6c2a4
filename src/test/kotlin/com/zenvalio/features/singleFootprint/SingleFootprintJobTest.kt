/*
 * Checks one footprint screen against a live test server. openServerFootprint signs in, then posts
 * a trip and one or two footprints with postForm using the session's access token. It launches the
 * app, opens the last footprint through the navigator and waits until its text appears. The tests
 * then look at the map view, step through the trip's neighbours with Previous and Next, and open a
 * private footprint's share sheet from its popup menu. From that sheet they check that a new
 * private link opens a web page, and that the shared link carries a ?s= secret. Text is found
 * through the local texts helper, which reads every TextView in a view tree.
 */
package com.zenvalio.features.singleFootprint

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import app.share.SharePrivateLinkDialog
import com.mapbox.maps.MapView
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.tapWord
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

/** One footprint opened from the server shows its text and map, its Previous and Next its neighbours; its share link carries ?s=, and a new private link is made on its page. */
class SingleFootprintJobTest : AppTestBase() {
    /** Opens Harbour ("Boats at dawn"); a footprint with the text [earlier] (at [earlierPlace]) comes before it in its trip when given. */
    private fun openServerFootprint(privacy: String, place: String = "&lat=43.1&lng=5.9", earlier: String? = null, earlierPlace: String = "&lat=43.2&lng=5.8"): Footprint {
        // Every footprint created below belongs to this signed-in user and uses the token read on
        // the next line.
        signIn("single@example.com")
        val token = DatabaseManager.getInstance().accessToken
        // The trip id is read from the "map" object of the server's JSON answer.
        val tripId = JSONObject(postForm("map/new", "name=Coast", token)).getJSONObject("map").getString("id")
        // Created before Harbour, so it is the footprint that comes before Harbour in the trip. An
        // empty earlierPlace adds no lat or lng, so it is saved without a place.
        earlier?.let { postForm("footprint/new", "map=$tripId&name=Dunes&text=$it&date=2020-05-02$earlierPlace", token) }
        // Form values are URL-encoded, with + for spaces: "Boats+at+dawn" is shown as "Boats at
        // dawn". `place` is appended as is, so the default gives
        // "...&privacy=public&lat=43.1&lng=5.9" and "" sends no position.
        val json = JSONObject(postForm("footprint/new", "map=$tripId&name=Harbour&text=Boats+at+dawn&privacy=$privacy$place", token))
        launchMain()
        // The footprint passed to the navigator is built from the server's "footprint" object, not
        // from local data.
        val footprint = Footprint(json.getJSONObject("footprint"))
        navigator().openFootprint(footprint)
        val seen = awaitTrue { shown() is SingleFootprintFragment && texts(shown().requireView()).contains("Boats at dawn") }
        // The failure message names the shown fragment and its texts, to show what appeared
        // instead.
        assertTrue("shown ${shown()} texts ${shown().view?.let { texts(it) }}", seen)
        return footprint
    }

    @Test
    fun footprintFromServerShowsItsText() {
        openServerFootprint("public")
        assertEquals(R.id.singleFootprint, navController.currentDestination?.id)
        // Its place shows on a map with a height.
        assertTrue(awaitTrue { shown().requireView().all<MapView>().singleOrNull()?.let { it.height > 0 } == true })
    }

    @Test
    fun previousAndNextShowTheNeighbour() {
        openServerFootprint("public", earlier = "Dunes+at+noon")
        val view = shown().requireView()
        // The same fragment view is kept across Previous and Next, which replace its content in
        // place, so `view` and `rows` stay valid to poll.
        val rows = view.findViewById<RecyclerView>(R.id.list_status_recycler_view)
        view.tapWord(activity.getString(R.string.footprint_previous))
        // Two list rows must be shown each time, both after Previous and after Next.
        assertTrue(awaitTrue { texts(view).contains("Dunes at noon") && rows.childCount == 2 })
        view.tapWord(activity.getString(R.string.footprint_next))
        assertTrue(awaitTrue { texts(view).contains("Boats at dawn") && rows.childCount == 2 })
    }

    @Test
    fun previousFootprintWithoutPlaceShowsNoMap() {
        // Harbour's place shows on the map; Previous goes to Dunes, saved without a place, whose map row is empty.
        openServerFootprint("public", earlier = "Dunes+at+noon", earlierPlace = "")
        val view = shown().requireView()
        assertTrue(awaitTrue { view.all<MapView>().singleOrNull()?.let { it.height > 0 } == true })
        view.tapWord(activity.getString(R.string.footprint_previous))
        // none { isShown } also passes when no MapView is left, so this checks that no map is
        // visible, not that the view is gone.
        assertTrue(awaitTrue { texts(view).contains("Dunes at noon") && view.all<MapView>().none { it.isShown } })
    }

    @Test
    fun footprintSavedWithoutPlaceShowsItsRows() {
        // Saved "without location" in the editor: no point for the map row, which stays empty; the footprint's row shows.
        openServerFootprint("public", place = "")
        // Without a place, the footprint's name row still shows.
        assertTrue(texts(shown().requireView()).contains("Harbour"))
    }

    /** A private footprint's share sheet, opened from its menu. */
    private fun openShareSheet(): Fragment {
        // The footprint is made private, so its share sheet offers the private-link options used
        // below.
        openServerFootprint("private")
        shown().requireView().findViewById<View>(R.id.footprint_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The click goes straight to the popup's listener for item 0, which must be the share
        // entry for the sheet to open.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        // The sheet is a child fragment of the footprint screen, found by its tag; the wait lasts
        // until its view exists.
        assertTrue(awaitTrue { shown().childFragmentManager.findFragmentByTag("share_footprint_dialog_fragment")?.view != null })
        return shown().childFragmentManager.findFragmentByTag("share_footprint_dialog_fragment")!!
    }

    @Test
    fun privateFootprintGetsANewPrivateLinkOnItsPage() {
        val sheet = openShareSheet()
        // The looper clock is advanced 500 ms so the sheet has settled before its word is tapped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        sheet.requireView().tapWord(activity.getString(R.string.share_trip_invalidate_link))
        assertTrue(awaitTrue { shown() is WebViewFragment })
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals("New private link", shown().requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun privateFootprintLinkWithSecretGoesToShareSheet() {
        val sheet = openShareSheet()
        // Each option shows its word; "Share the link" is tapped.
        val author = sheet.requireView().findViewById<TextView>(R.id.share_author)
        // The row must be laid out with a width before its text is checked and it is tapped.
        assertTrue(awaitTrue { author.isShown && author.width > 0 })
        assertEquals(activity.getString(R.string.share_trip_link), author.text.toString())
        author.performClick()
        // The private-link dialog is looked up in the activity's fragment manager, not among the
        // footprint screen's children.
        assertTrue(awaitTrue { activity.supportFragmentManager.findFragmentByTag("share_private_link_dialog_fragment")?.view != null })
        val dialog = activity.supportFragmentManager.findFragmentByTag("share_private_link_dialog_fragment") as SharePrivateLinkDialog
        dialog.requireView().findViewById<View>(R.id.confirm_button).performClick()
        // Confirming starts a share chooser, which is recorded by the shadow and not shown.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is inside the intent that the chooser wraps in EXTRA_INTENT.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link must have a path ending in /footprint/<something>, followed by ?s= and
        // lowercase hex digits; the full text is the failure message.
        assertTrue(text, Regex("https://travel-share\\.example/.+/footprint/.+\\?s=[0-9a-f]+").containsMatchIn(text))
    }

    /**
     * Walks the tree depth-first in child order, so texts come out in layout order. Hidden views
     * count too, and any TextView subclass adds its text.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
