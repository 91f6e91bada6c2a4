package com.zenvalio.features.following

import android.content.DialogInterface
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.first
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The profile's following count opens the list of whom the traveller follows; unfollowing, or cancelling a request a private account has not confirmed, after the question reaches the server. */
class FollowingJobTest : AppTestBase() {
    @Test
    fun followedTravellerIsListedAndUnfollowed() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        val token = DatabaseManager.getInstance().accessToken
        postForm("user/follow", "user=${bob.id}", token)
        val cy = traveller("cy@example.com", "Cy")
        server.setPrivateAccount(cy.id, true)
        postForm("user/follow", "user=${cy.id}", token)
        launchMain()
        // The profile's following count opens the list.
        newScreen { activity.selectFirstTab() }
        assertTrue(settleUntil { profileHeader()?.findViewById<TextView>(R.id.section_four_text)?.text?.toString() == "1" })
        val list = newScreen { profileHeader()!!.findViewById<android.view.View>(R.id.section_four).performClick() }.first<ListView>()!!
        assertTrue(settleUntil { list.rows().any { bob.name in it.texts() } })
        // Removing is for one's followers: a followed traveller's row offers no Remove.
        assertEquals(android.view.View.GONE, (list.rows().first { bob.name in it.texts() }.findViewById<android.view.View>(R.id.removeFollow).parent as android.view.View).visibility)

        assertTrue(settleUntil { list.rows().any { cy.name in it.texts() } })
        // Cy's account is private and has not confirmed: her row says requested, and its button offers to
        // cancel the request rather than to unfollow.
        val cyButton = list.rows().first { cy.name in it.texts() }.findViewById<android.widget.Button>(R.id.followFollowBtn)
        assertEquals(activity.getString(R.string.button_text_follow_request_sent), cyButton.text.toString())
        cyButton.performClick()
        assertEquals(activity.getString(R.string.button_text_follow_request_sent_cancel, cy.name), latestDialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        list.rows().first { bob.name in it.texts() }.findViewById<android.view.View>(R.id.followFollowBtn).performClick()
        assertEquals(activity.getString(R.string.button_text_follow_following_unfollow, bob.name), latestDialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val following = { JSONObject(postForm("user/following", "", token)).getJSONArray("users").length() }
        assertTrue(settleUntil { following() == 0 })
    }
}
