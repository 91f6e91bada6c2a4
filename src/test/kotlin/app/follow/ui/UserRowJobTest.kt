package app.follow.ui

import android.widget.Button
import android.widget.ListView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import app.followers.FollowersFragmentArgs
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.first
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test

/** J25: a follower is followed back from their row (unfollow from a row is J23's). */
class UserRowJobTest : AppTestBase() {
    private fun following(): Int =
        JSONObject(postForm("user/following", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").length()

    @Test
    fun followerIsFollowedBackFromTheirRow() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${ana.id}", bob.token)
        launchMain()
        val list = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        val button = { list.rows().firstOrNull { bob.name in it.texts() }?.findViewById<Button>(R.id.followFollowBtn) }
        assertTrue(settleUntil { button()?.text?.toString() == activity.getString(R.string.button_text_follow_follow) })
        button()!!.performClick()
        assertTrue(settleUntil { following() == 1 && button()?.text?.toString() == activity.getString(R.string.button_text_follow_following) })
    }
}
