/*
 * Checks the in-app news list against a test server. Each test signs in, creates and follows a
 * traveller named Bob, and posts his trips, footprints or likes with his token. It then launches
 * the app and opens the news screen. The `tap` helper waits for a row that holds the wanted text,
 * clicks it, waits for navigation to leave the news screen, and returns the destination it
 * reached, which the tests compare with the expected screen.
 */
package com.zenvalio.features.notifications

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.first
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** In-app news come from the server, each kind's icon with its word; a tap opens the screen the news links to. */
class NotificationsJobTest : AppTestBase() {
    /**
     * Builds the screen by navigating to the news destination and takes its first RecyclerView;
     * the `!!` fails the test at once if there is no list.
     */
    private fun openNews(): RecyclerView =
        newScreen { navController.navigate(R.id.notifications) }.first<RecyclerView>()!!

    /** Taps the news whose text holds [text] and returns the destination then shown. */
    private fun tap(list: RecyclerView, text: String): Int? {
        val ok = settleUntil { list.rows().any { row -> row.texts().any { text in it } } }
        // On failure the message lists every row's texts, so a missing or reworded news shows in
        // the report.
        assertTrue("rows: " + list.rows().map { it.texts() }, ok)
        list.rows().first { row -> row.texts().any { text in it } }.performClick()
        // If navigation never leaves the news screen, the returned id is still the news id, so the
        // caller's assertEquals fails with that id.
        settleUntil { navController.currentDestination?.id != R.id.notifications }
        return navController.currentDestination?.id
    }

    @Test
    fun newsFromTheServerAreListedAndATripNewsOpensTheTrip() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        // The follow is posted with the signed-in user's token before Bob creates anything.
        postForm("user/follow", "user=${bob.id}", DatabaseManager.getInstance().accessToken)
        val braga = JSONObject(postForm("map/new", "name=Braga", bob.token)).getJSONObject("map").getString("id")
        val cellar = JSONObject(postForm("footprint/new", "map=$braga&name=Cellar&lat=41.55&lng=-8.42", bob.token)).getJSONObject("footprint").getString("id")
        // A private footprint's news links to its trip instead.
        postForm("footprint/edit", "footprint=$cellar&private=1", bob.token)
        launchMain()
        assertEquals(R.id.trip, tap(openNews(), "Braga"))
    }

    /**
     * Native graphics mode is needed so `draw` paints real pixels for the contrast check below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFootprintNewsOpensTheFootprint() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${bob.id}", DatabaseManager.getInstance().accessToken)
        val porto = JSONObject(postForm("map/new", "name=Porto", bob.token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$porto&name=Bridge&lat=41.14&lng=-8.61", bob.token)
        // Bob likes a footprint owned by the signed-in user, which is meant to produce the like
        // news.
        postForm("footprint/like", "footprint=" + ownFootprint(DatabaseManager.getInstance().accessToken).getString("id"), bob.token)
        launchMain()
        val list = openNews()
        // A like's (new) news: its kind's icon has its word, and the text reads on the row's drawn background.
        assertTrue(settleUntil { list.shownRow("likes your footprint") != null })
        val like = list.shownRow("likes your footprint")!!
        assertTrue(like.findViewById<TextView>(R.id.news_kind_word).let { it.isShown && it.text.toString() == "Like" })
        // Sampling at (width / 2, 2) takes a pixel near the top edge, where the row's own
        // background shows rather than its text.
        val drawn = Bitmap.createBitmap(like.width, like.height, Bitmap.Config.ARGB_8888).also { like.draw(Canvas(it)) }
        // 4.5 is the WCAG AA minimum contrast ratio for normal-size text.
        assertTrue(ColorUtils.calculateContrast(like.findViewById<TextView>(android.R.id.text1).currentTextColor, drawn.getPixel(like.width / 2, 2)) >= 4.5)
        assertEquals(R.id.singleFootprint, tap(list, "to Porto"))
    }
}
