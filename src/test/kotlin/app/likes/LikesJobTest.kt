package app.likes

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.feed.FeedFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.first
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The likes count of a footprint in the feed opens the list of travellers who liked it; a liker
 * is followed from the list, and a second tap asks to unfollow them by name.
 */
class LikesJobTest : AppTestBase() {
    @Test
    fun likersOfAFootprintAreListed() {
        signIn()
        val footprint = ownFootprint(DatabaseManager.getInstance().accessToken)
        val bob = traveller("bob@example.com", "Bob")
        postForm("footprint/like", "footprint=${footprint.getString("id")}&action=like", bob.token)
        launchMain()
        navigator().openFeedTab()
        assertTrue(settleUntil { shown() is FeedFragment && shown().view != null })
        // What a tap on the likes count of the footprint's feed row runs (the row's callbacks).
        LikesSheetFragment().showFor(Footprint(footprint), shown().childFragmentManager, "LikesSheetFragment")

        val sheet = { shown().childFragmentManager.findFragmentByTag("LikesSheetFragment") as LikesSheetFragment? }
        val rows = { sheet()?.view?.all<RecyclerView>()?.flatMap { it.rows() }?.map { it.texts() } }
        assertTrue("rows: " + rows(), settleUntil { rows()?.any { bob.name in it } == true })

        val button = { sheet()!!.requireView().first<RecyclerView>()!!.shownRow(bob.name)!!.findViewById<Button>(R.id.image_card_action_button) }
        button().tapShown()
        val following = { JSONObject(postForm("user/following", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").toString() }
        assertTrue(settleUntil { bob.id in following() })
        assertTrue(settleUntil { button().text == activity.getString(R.string.action_following) })
        button().tapShown()
        assertEquals("Unfollow ${bob.name}?", latestDialogMessage())
    }
}
