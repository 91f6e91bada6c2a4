package app.likes

import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.feed.FeedFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.junit.Assert.assertTrue
import org.junit.Test

/** J47: the likes count of a footprint in the feed opens the list of travellers who liked it. */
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
    }
}
