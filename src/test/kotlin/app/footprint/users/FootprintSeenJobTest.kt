package app.footprint.users

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.feed.FeedFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.first
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The seen-by list of a footprint lists who saw it; a viewer is followed from the list, and a second tap asks to unfollow them. */
class FootprintSeenJobTest : AppTestBase() {
    @Test
    fun viewerIsListedAndFollowedFromTheList() {
        signIn()
        val footprint = ownFootprint(DatabaseManager.getInstance().accessToken)
        val bob = traveller("bob@example.com", "Bob")
        postForm("feed", "seens=${footprint.getString("id")}", bob.token)
        launchMain()
        navigator().openFeedTab()
        assertTrue(settleUntil { shown() is FeedFragment && shown().view != null })
        // What a tap on the seen-by button of the footprint's feed row runs (the row's callbacks).
        FootprintUsersDialog().showForFootprint(Footprint(footprint), shown().childFragmentManager, "FootprintUsersDialog")

        val sheet = { shown().childFragmentManager.findFragmentByTag("FootprintUsersDialog") as FootprintUsersDialog? }
        val button = { sheet()?.view?.first<RecyclerView>()?.shownRow(bob.name)?.findViewById<Button>(R.id.image_card_action_button) }
        assertTrue(settleUntil { button() != null })
        button()!!.tapShown()
        val following = { JSONObject(postForm("user/following", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").toString() }
        assertTrue(settleUntil { bob.id in following() })
        assertTrue(settleUntil { button()?.text == activity.getString(R.string.action_following) })
        button()!!.tapShown()
        assertEquals("Unfollow ${bob.name}?", latestDialogMessage())
    }
}
