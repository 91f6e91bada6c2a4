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

/** J25: followers are followed back from their rows; a private account's stays requested (unfollow from a row is J23's). */
class UserRowJobTest : AppTestBase() {
    private fun following(): Int =
        JSONObject(postForm("user/following", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").length()

    @Test
    fun followerIsFollowedBackFromTheirRow() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        val cy = traveller("cy@example.com", "Cy")
        server.setPrivateAccount(cy.id, true)
        postForm("user/follow", "user=${ana.id}", bob.token)
        postForm("user/follow", "user=${ana.id}", cy.token)
        launchMain()
        val list = newScreen { navController.navigate(R.id.followers, FollowersFragmentArgs(ana.id).toBundle()) }.first<ListView>()!!
        val button = { name: String -> list.rows().firstOrNull { name in it.texts() }?.findViewById<Button>(R.id.followFollowBtn) }
        val follow = activity.getString(R.string.button_text_follow_follow)
        assertTrue(settleUntil { button(bob.name)?.text?.toString() == follow && button(cy.name)?.text?.toString() == follow })
        button(bob.name)!!.performClick()
        assertTrue(settleUntil { following() == 1 && button(bob.name)?.text?.toString() == activity.getString(R.string.button_text_follow_following) })
        // Cy's account is private: the server does not confirm, and her row says requested.
        button(cy.name)!!.performClick()
        assertTrue(settleUntil { following() == 2 && button(cy.name)?.text?.toString() == activity.getString(R.string.button_text_follow_request_sent) })
    }
}
